/*
 * Shows searched products in RecyclerView rows with the shop name, product name, thumbnail, sale
 * price, a struck-out MRP and an in-row cart stepper. Each row's cart state is kept in the shared
 * list items. The click handlers write the cart quantity and the added flag back to the item, then
 * pass the position and an action code to the listener: 1 for a row tap, 2 for add to cart, 3 for
 * a quantity change, 4 for removal and 6 for the offer icon. The add helper appends items and
 * notifies only the new index.
 */
package com.raltaza.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltaza.Models.ModelSearchedProducts;
import com.raltaza.R;
import com.raltaza.listener.OnCustomItemClicListener;
import com.raltaza.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterSearchedProductList extends RecyclerView.Adapter<AdapterSearchedProductList.CustomViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list reference. The adapter and
     * the caller therefore share one list, so changes from add and from the click handlers are
     * visible to the caller.
     */
    ArrayList<ModelSearchedProducts> detail = new ArrayList<>();
    Context mContext;
    /**
     * Set by addLoadingFooter and cleared by removeLoadingFooter.
     */
    boolean isLoadingAdded = false;
    OnCustomItemClicListener listener;
    /**
     * The listener is called as (position, code) for every row action the bind step wires up.
     */
    public AdapterSearchedProductList(Context mContext, OnCustomItemClicListener listener, ArrayList<ModelSearchedProducts> detail) {
        this.detail = detail;
        this.mContext = mContext;
        this.listener = listener;
    }

    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_searched_product, parent, false);
        return new CustomViewHolder(v);
    }

    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {

        customViewHolder.tvShopName.setVisibility(View.VISIBLE);
        customViewHolder.tvShopName.setText(detail.get(position).getShop_name());
        customViewHolder.txtSalePrice.setText("₹ " + detail.get(position).getProductsaleprice());
        String strike = "₹ " + detail.get(position).getModelmrp();
        customViewHolder.txtPrice.setText("txt");
        StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();

        // BufferType.SPANNABLE makes getText return a Spannable, which the cast on the next line
        // depends on. The span covers the whole string; for example, "₹ 120" has length 5, so it
        // spans 0 to 5.
        customViewHolder.txtPrice.setText(strike, TextView.BufferType.SPANNABLE);
        Spannable spans = (Spannable) customViewHolder.txtPrice.getText();
        spans.setSpan(STRIKE_THROUGH_SPAN, 0, strike.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        customViewHolder.tvproductName.setText(detail.get(position).getName());
        // Both price strings must be plain integers. A value such as "99.50" makes parseInt throw
        // NumberFormatException during binding.
        int salepricint = Integer.parseInt(detail.get(position).getProductsaleprice());
        int modelmrpint = Integer.parseInt(detail.get(position).getModelmrp());
        // An empty coupon string hides the offer icon; any other value shows it.
        if (detail.get(position).getCoupondata().equalsIgnoreCase("")) {
            customViewHolder.imgOffer.setVisibility(View.GONE);
        } else {
            customViewHolder.imgOffer.setVisibility(View.VISIBLE);
        }

        // The MRP is shown only when it differs from the sale price. MRP 100 with sale 100 hides
        // it, while MRP 120 with sale 100 shows "₹ 120" struck out.
        if (modelmrpint == salepricint) {
            customViewHolder.txtPrice.setVisibility(View.GONE);
        } else {
            customViewHolder.txtPrice.setVisibility(View.VISIBLE);
        }
        Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_image_prod_thumbs) + detail.get(position).getImage()).into(customViewHolder.imgProduct);

        final String iscartadded = detail.get(position).getIscartadded();
        final String qty = detail.get(position).getCartqty();
        final String max_qty = detail.get(position).getMaxorderqty();

        // When the item asks to hide the cart button, the add button, the stepper and the
        // out-of-stock label are all hidden.
        if (!detail.get(position).getHidecartbutton()) {
            // A recycled row may still show another product's out-of-stock label or dimmed plus
            // button, so both start from the in-stock state.
            customViewHolder.txtOutOfStock.setVisibility(View.GONE);
            customViewHolder.rlAdd.setAlpha(1.0f);
            // A non-empty added flag shows the stepper with the stored quantity, which must parse
            // as an integer.
            if (!iscartadded.equalsIgnoreCase("")) {
                customViewHolder.llAddToCart.setVisibility(View.VISIBLE);
                customViewHolder.rlAddToCart.setVisibility(View.GONE);
                customViewHolder.txtCartCount.setText("" + Integer.parseInt(qty));
            } else {
                // With nothing in the cart, a maximum order quantity below 1, such as "0", shows
                // the out-of-stock label instead of the add button.
                int quantity = Integer.parseInt(max_qty);
                if (quantity < 1) {
                    customViewHolder.txtOutOfStock.setVisibility(View.VISIBLE);
                    customViewHolder.llAddToCart.setVisibility(View.GONE);
                    customViewHolder.rlAddToCart.setVisibility(View.GONE);
                } else {
                    customViewHolder.rlAddToCart.setVisibility(View.VISIBLE);
                    customViewHolder.llAddToCart.setVisibility(View.GONE);

                }
            }

        } else {
            customViewHolder.llAddToCart.setVisibility(View.GONE);
            customViewHolder.rlAddToCart.setVisibility(View.GONE);
            customViewHolder.txtOutOfStock.setVisibility(View.GONE);
        }
        // With a non-empty user id, the row switches to the stepper at once and the item is set to
        // quantity 1. Code 2 is sent in both branches, so the listener has to handle the empty-id
        // case itself.
        customViewHolder.rlAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!AppUtils.getUserId(mContext).equalsIgnoreCase("")) {

                    customViewHolder.llAddToCart.setVisibility(View.VISIBLE);
                    customViewHolder.rlAddToCart.setVisibility(View.GONE);
                    detail.get(position).setCartqty("1");
                    detail.get(position).setIscartadded("1");
                    customViewHolder.txtCartCount.setText("1");

                    listener.onItemClickListener(position, 2);
                } else {
                    listener.onItemClickListener(position, 2);

                }
            }
        });

        // The count is read from the text view, not from the item. Going from 1 to 0 restores the
        // add button, clears the added flag and sends code 4, leaving the item's cart quantity at
        // its last value. Any other decrement stores the new count and sends code 3.
        customViewHolder.rlRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Integer.parseInt(customViewHolder.txtCartCount.getText().toString()) > 0) {
                    // After a decrement the count is below the maximum again, so the plus button
                    // returns to full opacity.
                    customViewHolder.rlAdd.setAlpha(1.0f);
                    customViewHolder.txtCartCount.setText("" + (Integer.parseInt(customViewHolder.txtCartCount.getText().toString()) - 1));
                    if (Integer.parseInt(customViewHolder.txtCartCount.getText().toString()) < 1) {

                        customViewHolder.rlAddToCart.setVisibility(View.VISIBLE);
                        customViewHolder.llAddToCart.setVisibility(View.GONE);
                        detail.get(position).setIscartadded("");

                        listener.onItemClickListener(position, 4);
                    } else {
                        detail.get(position).setCartqty(customViewHolder.txtCartCount.getText().toString());
                        listener.onItemClickListener(position, 3);

                    }
                }
            }
        });

        customViewHolder.rlAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The count rises only while it is below the maximum order quantity. With a
                // maximum of 3 and a count of 3, the plus button dims to 0.3 and no event is sent.
                if (Integer.parseInt(customViewHolder.txtCartCount.getText().toString()) < Integer.parseInt(max_qty)) {
                    customViewHolder.txtCartCount.setText("" + (Integer.parseInt(customViewHolder.txtCartCount.getText().toString()) + 1));
                    // Storing before code 3 lets the listener read the updated quantity.
                    detail.get(position).setCartqty(Integer.parseInt(customViewHolder.txtCartCount.getText().toString()) + "");
                    listener.onItemClickListener(position, 3);

                } else {
                    customViewHolder.rlAdd.setAlpha(0.3f);
                }


            }
        });
        // Tapping the row body sends code 1.
        customViewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClickListener(position, 1);
            }
        });

        // Tapping the offer icon sends code 6.
        customViewHolder.imgOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClickListener(position, 6);
            }
        });

    }

    public int getItemCount() {
        return detail.size();
    }


    /*
       Helpers
       _________________________________________________________________________________________________
    */

    public void add(ModelSearchedProducts mc) {
        // Notifying only the appended index binds just the new row instead of redrawing the whole
        // list.
        detail.add(mc);
        notifyItemInserted(detail.size() - 1);
    }


    public void removeLoadingFooter() {
        isLoadingAdded = false;

    }

    /**
     * Reads from the shared list, so an out-of-range position throws IndexOutOfBoundsException.
     */
    public ModelSearchedProducts getItem(int position) {
        return detail.get(position);
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
    }

    /**
     * Looks up each child view once per inflated row, so binding can reuse the references when the
     * row is recycled.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView txtPrice;
        TextView txtSalePrice;
        TextView tvproductName;
        TextView tvShopName;
        ImageView imgProduct;
        RelativeLayout rlItem;
        TextView txtAddToCart;
        LinearLayout llAddToCart;
        RelativeLayout rlRemove;
        RelativeLayout rlAddToCart;
        RelativeLayout rlAdd;
        TextView txtCartCount;
        TextView txtOutOfStock;
        RelativeLayout llAddCart;
        ImageView imgOffer;

        public CustomViewHolder(View v) {
            super(v);

            this.txtPrice = (TextView) v.findViewById(R.id.txtPrice);
            this.txtSalePrice = (TextView) v.findViewById(R.id.txtSalePrice);
            this.tvproductName = (TextView) v.findViewById(R.id.tvproductName);
            this.tvShopName = (TextView) v.findViewById(R.id.tvShopName);
            this.imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
            this.rlItem = (RelativeLayout) v.findViewById(R.id.rlItem);
            this.txtAddToCart = (TextView) v.findViewById(R.id.txtAddToCart);
            this.llAddToCart = (LinearLayout) v.findViewById(R.id.llAddToCart);
            this.rlRemove = (RelativeLayout) v.findViewById(R.id.rlRemove);
            this.rlAddToCart = (RelativeLayout) v.findViewById(R.id.rlAddToCart);
            this.rlAdd = (RelativeLayout) v.findViewById(R.id.rlAdd);
            this.txtCartCount = (TextView) v.findViewById(R.id.txtCartCount);
            this.txtOutOfStock = (TextView) v.findViewById(R.id.txtOutOfStock);
            this.llAddCart = (RelativeLayout) v.findViewById(R.id.llAddCart);
            this.imgOffer = (ImageView) v.findViewById(R.id.imgOffer);
        }
    }
}
