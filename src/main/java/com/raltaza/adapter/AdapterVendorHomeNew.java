/*
 * Backs a RecyclerView home screen made of up to six kinds of sections, each built from one model
 * object in a list and a matching integer in a parallel type list. getItemViewType reads the
 * integer to choose the layout and holder class in onCreateViewHolder, and onBindViewHolder later
 * picks its branch from the model's class and casts the holder to match, so both lists must agree
 * at every index. Each model carries a JSON array string of items; binding parses it, loads images
 * with Picasso from a base URL plus the model's image path plus a file name, and wires taps to one
 * of three listeners. Sections whose type is "normal" show products with prices and report product
 * ids; other types show ads and report product group ids with ad names.
 */
package com.raltaza.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltaza.Models.ItemDealOfTheDay;
import com.raltaza.Models.ModelBestOffer;
import com.raltaza.Models.ModelJustLaunched;
import com.raltaza.Models.ModelSpecialOffer;
import com.raltaza.Models.ModelSpecialOfferUpdated;
import com.raltaza.Models.ModelUnderTripleNine;
import com.raltaza.R;
import com.raltaza.listener.OnCollectionClickListener;
import com.raltaza.listener.OnProductClickListener;
import com.raltaza.listener.OnViewAllButtonClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Keeps no state of its own beyond the constructor arguments. The two lists are held by reference,
 * so a caller that edits them must also call one of the RecyclerView notify methods for the change
 * to reach the screen.
 */
public class AdapterVendorHomeNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    /**
     * View type for each position, with values 1 to 6 in use. Entry i describes the same row as
     * detail entry i, and its value must name the holder class that onBindViewHolder will cast to
     * for that model's class.
     */
    ArrayList<Integer> itemType;
    /**
     * Section models; the class of each entry picks the bind branch, and the list's size is the
     * item count. Entries whose class matches none of the six checks in onBindViewHolder are not
     * bound at all.
     */
    ArrayList<Object> detail;
    /**
     * Called by every "view all" or "see all" button with the position, the collection detail id,
     * the section type and the category name.
     */
    OnViewAllButtonClickListener listener;
    /**
     * Called when a product tile in a "normal" section is tapped, with the position and that
     * item's "productid".
     */
    OnProductClickListener productListener;
    /**
     * Called when an ad tile or banner is tapped, with the position, the item's "productgroupid"
     * and its "adname".
     */
    OnCollectionClickListener collectionListener;

    /**
     * Stores every argument as given, with no copying and no checks; a listener is first used only
     * when its view is tapped.
     */
    public AdapterVendorHomeNew(Context mContext, OnViewAllButtonClickListener listener, ArrayList<Object> detail, ArrayList<Integer> itemType, OnProductClickListener productListener, OnCollectionClickListener collectionListener) {
        this.detail = detail;
        this.itemType = itemType;
        this.mContext = mContext;
        this.listener = listener;
        this.productListener = productListener;
        this.collectionListener = collectionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // Maps each view type to a layout and holder: 1 gives row2 and CustomViewHolder, 2 gives
        // row4 and CustomViewHolder1, 3 gives row5 and CustomViewHolder2, 4 gives row3 and
        // CustomViewHolder3, 5 gives row6 and CustomViewHolder4, 6 gives row7 and
        // CustomViewHolder6. Inflating with the parent but attachToRoot false takes layout params
        // from the RecyclerView while leaving the attaching to it.
        switch (viewtype) {
            case 1:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row2, parent, false);
                return new CustomViewHolder(view1);
            case 2:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row4, parent, false);
                return new CustomViewHolder1(view2);
            case 3:
                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row5, parent, false);
                return new CustomViewHolder2(view3);
            case 4:
                View view4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row3, parent, false);
                return new CustomViewHolder3(view4);
            case 5:
                View view5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row6, parent, false);
                return new CustomViewHolder4(view5);
            case 6:
                View view6 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row7, parent, false);
                return new CustomViewHolder6(view6);

        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Indexed by the same position as detail, so itemType must be at least as long as detail,
        // or this get throws IndexOutOfBoundsException for the last rows.
        int item = itemType.get(position);
        Log.e("getItemViewType", "position *******" + position + "*******" + item);
        // Every case returns its own value and the fall-through returns item too, so the result
        // always equals the stored integer: 4 gives 4, and 9 gives 9.
        switch (item) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
        }
        return item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Deal-of-the-day sections expect a CustomViewHolder, that is view type 1 in itemType, and
        // fill four tiles.
        if (detail.get(position) instanceof ItemDealOfTheDay) {
            try {
                final CustomViewHolder holder1 = (CustomViewHolder) holder;
                final ItemDealOfTheDay itemDealOfTheDay = (ItemDealOfTheDay) detail.get(position);
                holder1.tvCategoryName.setText(itemDealOfTheDay.getCategoryName());
                // Set before the JSON is parsed, so the button still works even when parsing or a
                // later tile fails.
                holder1.btViewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onViewAllButtonClickListener(position, itemDealOfTheDay.getCollectiondetailid(), itemDealOfTheDay.getType(), itemDealOfTheDay.getCategoryName());
                    }
                });
                // Compared without case, so "Normal" and "NORMAL" also take the product path. A
                // null type throws NullPointerException here, which the outer catch handles,
                // leaving only the category name and the view-all button bound.
                if (itemDealOfTheDay.getType().equalsIgnoreCase("normal")) {
                    // Parsed separately in each branch. The array needs at least four objects:
                    // with three, tiles 1 to 3 are bound, getJSONObject(3) throws JSONException,
                    // and tile 4 keeps the recycled holder's old image, text and click handler.
                    // Entries past the fourth are ignored.
                    final JSONArray jsonArray = new JSONArray(itemDealOfTheDay.getColitems());

                    // Builds the URL by plain concatenation with no separator added: a base "B",
                    // an image path "p/" and a productimage "a.jpg" give "Bp/a.jpg". Picasso loads
                    // it asynchronously into the view.
                    Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image)
                            + itemDealOfTheDay.getImagepath() + jsonArray.getJSONObject(0).getString("productimage")).into(holder1.imgProductRow2);
                    holder1.txtdiscounttext1.setText(jsonArray.getJSONObject(0).getString("productname"));
                    // Prefixes the rupee sign and a space to the sale price string exactly as it
                    // arrives. For example, "499" is shown as "₹ 499". No number formatting is
                    // applied. The price is shown again, since a holder last bound to an ad row
                    // has it hidden.
                    holder1.txtdiscount1.setText("\u20b9 " + jsonArray.getJSONObject(0).getString("productsaleprice"));
                    holder1.txtdiscount1.setVisibility(View.VISIBLE);
                    // The product id is read from the captured array when the tile is tapped, not
                    // at bind time. A JSONException at that point is printed and the listener is
                    // not called.
                    holder1.rlCat1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                productListener.onProductClickListener(position, jsonArray.getJSONObject(0).getString("productid"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    // The second item goes to imgProductRow5, the third to imgProductRow4 and the
                    // fourth to imgProductRow6. So the array index, not the number in the view
                    // name, decides which tile a product fills.
                    Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image)
                            + itemDealOfTheDay.getImagepath() + jsonArray.getJSONObject(1).getString("productimage")).into(holder1.imgProductRow5);
                    holder1.txtdiscounttext2.setText(jsonArray.getJSONObject(1).getString("productname"));
                    holder1.txtdiscount2.setText("\u20b9 " + jsonArray.getJSONObject(1).getString("productsaleprice"));
                    holder1.txtdiscount2.setVisibility(View.VISIBLE);
                    holder1.rlCat2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                productListener.onProductClickListener(position, jsonArray.getJSONObject(1).getString("productid"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image)
                            + itemDealOfTheDay.getImagepath() + jsonArray.getJSONObject(2).getString("productimage")).into(holder1.imgProductRow4);
                    holder1.txtdiscounttext3.setText(jsonArray.getJSONObject(2).getString("productname"));
                    holder1.txtdiscount3.setText("\u20b9 " + jsonArray.getJSONObject(2).getString("productsaleprice"));
                    holder1.txtdiscount3.setVisibility(View.VISIBLE);
                    holder1.rlCat3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                productListener.onProductClickListener(position, jsonArray.getJSONObject(2).getString("productid"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image)
                            + itemDealOfTheDay.getImagepath() + jsonArray.getJSONObject(3).getString("productimage")).into(holder1.imgProductRow6);
                    holder1.txtdiscounttext4.setText(jsonArray.getJSONObject(3).getString("productname"));
                    holder1.txtdiscount4.setText("\u20b9 " + jsonArray.getJSONObject(3).getString("productsaleprice"));
                    holder1.txtdiscount4.setVisibility(View.VISIBLE);
                    holder1.rlCat4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                productListener.onProductClickListener(position, jsonArray.getJSONObject(3).getString("productid"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // The ad path reads "adimage" and "adname" instead of the product keys and
                    // uses the same four tiles, again needing at least four entries.
                    final JSONArray jsonArray = new JSONArray(itemDealOfTheDay.getColitems());

                    Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image)
                            + itemDealOfTheDay.getImagepath() + jsonArray.getJSONObject(0).getString("adimage")).into(holder1.imgProductRow2);
                    holder1.txtdiscounttext1.setText(jsonArray.getJSONObject(0).getString("adname"));
                    // INVISIBLE, not GONE, so the empty price still takes up its space and ad
                    // tiles keep the same size as product tiles. The old price text is not
                    // cleared, only hidden.
                    holder1.txtdiscount1.setVisibility(View.INVISIBLE);
                    // Ad tiles report the group id and ad name to the collection listener instead
                    // of a product id to the product listener, so the same tile container leads
                    // somewhere different depending on the section type.
                    holder1.rlCat1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                collectionListener.onCollectionClickListener(position, jsonArray.getJSONObject(0).getString("productgroupid"), jsonArray.getJSONObject(0).getString("adname"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image)
                            + itemDealOfTheDay.getImagepath() + jsonArray.getJSONObject(1).getString("adimage")).into(holder1.imgProductRow5);
                    holder1.txtdiscounttext2.setText(jsonArray.getJSONObject(1).getString("adname"));
                    holder1.txtdiscount2.setVisibility(View.INVISIBLE);
                    holder1.rlCat2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                collectionListener.onCollectionClickListener(position, jsonArray.getJSONObject(1).getString("productgroupid"), jsonArray.getJSONObject(1).getString("adname"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image)
                            + itemDealOfTheDay.getImagepath() + jsonArray.getJSONObject(2).getString("adimage")).into(holder1.imgProductRow4);
                    holder1.txtdiscounttext3.setText(jsonArray.getJSONObject(2).getString("adname"));
                    holder1.txtdiscount3.setVisibility(View.INVISIBLE);
                    holder1.rlCat3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                collectionListener.onCollectionClickListener(position, jsonArray.getJSONObject(2).getString("productgroupid"), jsonArray.getJSONObject(2).getString("adname"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image)
                            + itemDealOfTheDay.getImagepath() + jsonArray.getJSONObject(3).getString("adimage")).into(holder1.imgProductRow6);
                    holder1.txtdiscounttext4.setText(jsonArray.getJSONObject(3).getString("adname"));
                    holder1.txtdiscount4.setVisibility(View.INVISIBLE);
                    holder1.rlCat4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                collectionListener.onCollectionClickListener(position, jsonArray.getJSONObject(3).getString("productgroupid"), jsonArray.getJSONObject(3).getString("adname"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (detail.get(position) instanceof ModelBestOffer) {
            try {
                final CustomViewHolder2 holder2 = (CustomViewHolder2) holder;
                final ModelBestOffer modelBestOffer = (ModelBestOffer) detail.get(position);
                holder2.tvCategoryName.setText(modelBestOffer.getCategoryName());
                holder2.btnSeeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onViewAllButtonClickListener(position, modelBestOffer.getCollectiondetailid(), modelBestOffer.getType(), modelBestOffer.getCategoryName());
                    }
                });
                // Parsed before the type check, so the array needs at least three objects on both
                // paths. With two, the third tile keeps its previous contents.
                final JSONArray jsonArray = new JSONArray(modelBestOffer.getColitems());
                // Same rule as the deal-of-the-day branch: a case-insensitive "normal" shows
                // products with prices, and anything else shows ads with the price hidden.
                if (modelBestOffer.getType().equalsIgnoreCase("normal")) {
                    Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image)
                            + modelBestOffer.getImagepath() + jsonArray.getJSONObject(0).getString("productimage")).into(holder2.imgProductRow5);
                    holder2.txtdiscounttext2.setText(jsonArray.getJSONObject(0).getString("productname"));
                    holder2.txtdiscount2.setText("\u20b9 " + jsonArray.getJSONObject(0).getString("productsaleprice"));
                    holder2.txtdiscount2.setVisibility(View.VISIBLE);
                    holder2.rlItem1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                productListener.onProductClickListener(position, jsonArray.getJSONObject(0).getString("productid"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image)
                            + modelBestOffer.getImagepath() + jsonArray.getJSONObject(1).getString("productimage")).into(holder2.imageView);
                    holder2.txtdiscounttext3.setText(jsonArray.getJSONObject(1).getString("productname"));
                    holder2.txtdiscount3.setText("\u20b9 " + jsonArray.getJSONObject(1).getString("productsaleprice"));
                    holder2.txtdiscount3.setVisibility(View.VISIBLE);
                    holder2.rlItem2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                productListener.onProductClickListener(position, jsonArray.getJSONObject(1).getString("productid"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image)
                            + modelBestOffer.getImagepath() + jsonArray.getJSONObject(2).getString("productimage")).into(holder2.imgLast);
                    holder2.txtdiscounttext4.setText(jsonArray.getJSONObject(2).getString("productname"));
                    holder2.txtdiscount4.setText("\u20b9 " + jsonArray.getJSONObject(2).getString("productsaleprice"));
                    holder2.txtdiscount4.setVisibility(View.VISIBLE);
                    holder2.rlItem3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                productListener.onProductClickListener(position, jsonArray.getJSONObject(2).getString("productid"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image)
                            + modelBestOffer.getImagepath() + jsonArray.getJSONObject(0).getString("adimage")).into(holder2.imgProductRow5);
                    holder2.txtdiscounttext2.setText(jsonArray.getJSONObject(0).getString("adname"));
                    // Hidden but not removed, so the price keeps its space in the layout and the
                    // old text is not shown.
                    holder2.txtdiscount2.setVisibility(View.INVISIBLE);
                    holder2.rlItem1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                collectionListener.onCollectionClickListener(position, jsonArray.getJSONObject(0).getString("productgroupid"), jsonArray.getJSONObject(0).getString("adname"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image)
                            + modelBestOffer.getImagepath() + jsonArray.getJSONObject(1).getString("adimage")).into(holder2.imageView);
                    holder2.txtdiscounttext3.setText(jsonArray.getJSONObject(1).getString("adname"));
                    holder2.txtdiscount3.setVisibility(View.INVISIBLE);
                    holder2.rlItem2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                collectionListener.onCollectionClickListener(position, jsonArray.getJSONObject(1).getString("productgroupid"), jsonArray.getJSONObject(1).getString("adname"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image)
                            + modelBestOffer.getImagepath() + jsonArray.getJSONObject(2).getString("adimage")).into(holder2.imgLast);
                    holder2.txtdiscounttext4.setText(jsonArray.getJSONObject(2).getString("adname"));
                    holder2.txtdiscount4.setVisibility(View.INVISIBLE);
                    holder2.rlItem3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                collectionListener.onCollectionClickListener(position, jsonArray.getJSONObject(2).getString("productgroupid"), jsonArray.getJSONObject(2).getString("adname"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (detail.get(position) instanceof ModelUnderTripleNine) {
            final CustomViewHolder4 holder4 = (CustomViewHolder4) holder;
            final ModelUnderTripleNine modelUnderTripleNine = (ModelUnderTripleNine) detail.get(position);
            holder4.tvCategoryName.setText(modelUnderTripleNine.getCategoryName());
            try {
                holder4.tvCategoryName.setText(modelUnderTripleNine.getCategoryName());
                holder4.btnSeeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onViewAllButtonClickListener(position, modelUnderTripleNine.getCollectiondetailid(), modelUnderTripleNine.getType(),  modelUnderTripleNine.getCategoryName());
                    }
                });
                // Needs at least two objects; extra entries are ignored, and with only one, the
                // second tile keeps its previous contents.
                final JSONArray jsonArray = new JSONArray(modelUnderTripleNine.getColitems());
                // The case-insensitive "normal" check again chooses between products with prices
                // and ads with the price hidden.
                if (modelUnderTripleNine.getType().equalsIgnoreCase("normal")) {
                    Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image)
                            + modelUnderTripleNine.getImagepath() + jsonArray.getJSONObject(0).getString("productimage")).into(holder4.imgProductRow6);
                    holder4.txtdiscounttext2.setText(jsonArray.getJSONObject(0).getString("productname"));
                    holder4.txtdiscount2.setText("\u20b9 " + jsonArray.getJSONObject(0).getString("productsaleprice"));
                    holder4.txtdiscount2.setVisibility(View.VISIBLE);
                    holder4.llItem1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                productListener.onProductClickListener(position, jsonArray.getJSONObject(0).getString("productid"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image)
                            + modelUnderTripleNine.getImagepath() + jsonArray.getJSONObject(1).getString("productimage")).into(holder4.imageView);
                    holder4.txtdiscounttext3.setText(jsonArray.getJSONObject(1).getString("productname"));
                    holder4.txtdiscount3.setText("\u20b9 " + jsonArray.getJSONObject(1).getString("productsaleprice"));
                    holder4.txtdiscount3.setVisibility(View.VISIBLE);
                    holder4.llItem2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                productListener.onProductClickListener(position, jsonArray.getJSONObject(1).getString("productid"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image)
                            + modelUnderTripleNine.getImagepath() + jsonArray.getJSONObject(0).getString("adimage")).into(holder4.imgProductRow6);
                    holder4.txtdiscounttext2.setText(jsonArray.getJSONObject(0).getString("adname"));
                    holder4.txtdiscount2.setVisibility(View.INVISIBLE);
                    holder4.llItem1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                collectionListener.onCollectionClickListener(position, jsonArray.getJSONObject(0).getString("productgroupid"), jsonArray.getJSONObject(0).getString("adname"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image)
                            + modelUnderTripleNine.getImagepath() + jsonArray.getJSONObject(1).getString("adimage")).into(holder4.imageView);
                    holder4.txtdiscounttext3.setText(jsonArray.getJSONObject(1).getString("adname"));
                    holder4.txtdiscount3.setVisibility(View.INVISIBLE);
                    holder4.llItem2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                collectionListener.onCollectionClickListener(position, jsonArray.getJSONObject(1).getString("productgroupid"), jsonArray.getJSONObject(1).getString("adname"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (detail.get(position) instanceof ModelSpecialOffer) {
            try {
                final CustomViewHolder1 holder3 = (CustomViewHolder1) holder;
                final ModelSpecialOffer modelSpecialOffer = (ModelSpecialOffer) detail.get(position);
                holder3.tvCategoryName.setText(modelSpecialOffer.getCategoryName());
                final JSONArray jsonArray = new JSONArray(modelSpecialOffer.getColitems());
                // The image path and "adimage" are joined first and the base URL is added after: a
                // path "p/" and an image "b.png" give "p/b.png", which is then loaded as the base
                // URL followed by "p/b.png".
                String adImage = modelSpecialOffer.getImagepath() + jsonArray.getJSONObject(0).getString("adimage");
                Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image) + adImage).into(holder3.imgShop);
                // The whole llItem container is the tap target and goes to the collection
                // listener. Because it is set after the image load, a parse failure leaves the
                // previous handler in place.
                holder3.llItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            collectionListener.onCollectionClickListener(position, jsonArray.getJSONObject(0).getString("productgroupid"), jsonArray.getJSONObject(0).getString("adname"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Set last in this branch, so any JSON failure above skips it, and a recycled
                // holder keeps the see-all handler from the row it showed before.
                holder3.btnSeeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onViewAllButtonClickListener(position, modelSpecialOffer.getCollectiondetailid(), modelSpecialOffer.getType(),  modelSpecialOffer.getCategoryName());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (detail.get(position) instanceof ModelSpecialOfferUpdated) {
            try {
                final CustomViewHolder6 holder6 = (CustomViewHolder6) holder;
                final ModelSpecialOfferUpdated modelSpecialOffer = (ModelSpecialOfferUpdated) detail.get(position);
                // Only index 0 is read, so the array needs at least one object; an empty array
                // throws JSONException and leaves the holder as it was.
                final JSONArray jsonArray = new JSONArray(modelSpecialOffer.getColitems());
                String adImage = modelSpecialOffer.getImagepath() + jsonArray.getJSONObject(0).getString("adimage");
                Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image) + adImage).into(holder6.imgShop);
                holder6.llItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            collectionListener.onCollectionClickListener(position, jsonArray.getJSONObject(0).getString("productgroupid"), jsonArray.getJSONObject(0).getString("adname"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (detail.get(position) instanceof ModelJustLaunched) {
            try {
                final CustomViewHolder3 holder5 = (CustomViewHolder3) holder;
                final ModelJustLaunched modelJustLaunched = (ModelJustLaunched) detail.get(position);
                holder5.tvCategoryName.setText(modelJustLaunched.getCategoryName());
                // Needs at least one object. As in the special-offer branch, the see-all handler
                // below is skipped when parsing or the first entry fails.
                final JSONArray jsonArray = new JSONArray(modelJustLaunched.getColitems());
                String adImage = modelJustLaunched.getImagepath() + jsonArray.getJSONObject(0).getString("adimage");
                Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image) + adImage).into(holder5.imgShop);
                holder5.llProduct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            collectionListener.onCollectionClickListener(position, jsonArray.getJSONObject(0).getString("productgroupid"), jsonArray.getJSONObject(0).getString("adname"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder5.btnSeeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onViewAllButtonClickListener(position, modelJustLaunched.getCollectiondetailid(), modelJustLaunched.getType(),  modelJustLaunched.getCategoryName());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public int getItemCount() {
        // The count comes from detail alone, and getItemViewType indexes itemType with the same
        // positions, so itemType must be at least this long.
        return detail.size();
    }

    /**
     * Holder for layout row2, used for deal-of-the-day sections, with four tiles. Each tile has an
     * image, a name text, a price text and a RelativeLayout tap target.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView imgProductRow2, imgProductRow5, imgProductRow4, imgProductRow6;
        TextView tvCategoryName, txtdiscounttext1, txtdiscounttext2,
                txtdiscounttext3, txtdiscounttext4, txtdiscount1, txtdiscount2, txtdiscount3, txtdiscount4;
        RelativeLayout rlCat4, rlCat3, rlCat2, rlCat1;
        Button btViewAll;

        /**
         * Looks up every view once when the holder is created, so binding a recycled holder does
         * not search the view tree again. An id missing from row2 leaves that field null, and
         * setting it later throws NullPointerException inside the bind's try.
         */
        public CustomViewHolder(View itemView) {
            super(itemView);
            btViewAll = itemView.findViewById(R.id.btViewAll);
            imgProductRow2 = itemView.findViewById(R.id.imgProductRow2);
            imgProductRow5 = itemView.findViewById(R.id.imgProductRow5);
            imgProductRow4 = itemView.findViewById(R.id.imgProductRow4);
            imgProductRow6 = itemView.findViewById(R.id.imgProductRow6);

            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);

            txtdiscounttext1 = itemView.findViewById(R.id.txtdiscounttext1);
            txtdiscounttext2 = itemView.findViewById(R.id.txtdiscounttext2);
            txtdiscounttext3 = itemView.findViewById(R.id.txtdiscounttext3);
            txtdiscounttext4 = itemView.findViewById(R.id.txtdiscounttext4);

            txtdiscount1 = itemView.findViewById(R.id.txtdiscount1);
            txtdiscount2 = itemView.findViewById(R.id.txtdiscount2);
            txtdiscount3 = itemView.findViewById(R.id.txtdiscount3);
            txtdiscount4 = itemView.findViewById(R.id.txtdiscount4);

            rlCat4 = itemView.findViewById(R.id.rlCat4);
            rlCat3 = itemView.findViewById(R.id.rlCat3);
            rlCat2 = itemView.findViewById(R.id.rlCat2);
            rlCat1 = itemView.findViewById(R.id.rlCat1);

        }
    }

    /**
     * Holder for layout row4, used for special-offer banners: a category label, one image, a tap
     * container and a see-all button.
     */
    public class CustomViewHolder1 extends RecyclerView.ViewHolder {

        ImageView imgShop;

        TextView tvCategoryName;
        LinearLayout llItem;
        Button btnSeeAll;

        public CustomViewHolder1(View itemView) {
            super(itemView);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            imgShop = itemView.findViewById(R.id.imgShop);
            llItem = itemView.findViewById(R.id.llItem);
            btnSeeAll = itemView.findViewById(R.id.btnSeeAll);

        }
    }

    /**
     * Holder for layout row5, used for best-offer sections with three tiles. Text slots are
     * numbered 2 to 4 while the containers are rlItem1 to rlItem3, so slot number n+1 pairs with
     * rlItemn.
     */
    public class CustomViewHolder2 extends RecyclerView.ViewHolder {

        ImageView imgProductRow5, imageView, imgLast;
        TextView tvCategoryName, txtdiscounttext2,
                txtdiscounttext3, txtdiscounttext4, txtdiscount2, txtdiscount3, txtdiscount4;
        Button btnSeeAll;
        RelativeLayout rlItem1, rlItem2, rlItem3;

        /**
         * Resolves the three images, six texts, the button and the three containers once, for
         * reuse on every bind.
         */
        public CustomViewHolder2(View itemView) {
            super(itemView);
            imgProductRow5 = itemView.findViewById(R.id.imgProductRow5);
            imageView = itemView.findViewById(R.id.imageView);
            imgLast = itemView.findViewById(R.id.imgLast);

            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            txtdiscount2 = itemView.findViewById(R.id.txtdiscount2);
            txtdiscount3 = itemView.findViewById(R.id.txtdiscount3);
            txtdiscount4 = itemView.findViewById(R.id.txtdiscount4);
            txtdiscounttext2 = itemView.findViewById(R.id.txtdiscounttext2);
            txtdiscounttext3 = itemView.findViewById(R.id.txtdiscounttext3);
            txtdiscounttext4 = itemView.findViewById(R.id.txtdiscounttext4);
            btnSeeAll = itemView.findViewById(R.id.btnSeeAll);
            rlItem1 = itemView.findViewById(R.id.rlItem1);
            rlItem2 = itemView.findViewById(R.id.rlItem2);
            rlItem3 = itemView.findViewById(R.id.rlItem3);
        }
    }

    /**
     * Holder for layout row3, used for just-launched banners: a category label, one image, the
     * llProduct tap container and a see-all button.
     */
    public class CustomViewHolder3 extends RecyclerView.ViewHolder {

        ImageView imgShop;

        TextView tvCategoryName;
        LinearLayout llProduct;
        Button btnSeeAll;

        public CustomViewHolder3(View itemView) {
            super(itemView);
            imgShop = itemView.findViewById(R.id.imgShop);

            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            llProduct = itemView.findViewById(R.id.llProduct);
            btnSeeAll = itemView.findViewById(R.id.btnSeeAll);
        }
    }

    /**
     * Holder for layout row6, used for under-triple-nine sections with two tiles. Text slots 2 and
     * 3 pair with containers llItem1 and llItem2.
     */
    public class CustomViewHolder4 extends RecyclerView.ViewHolder {
        ImageView imgProductRow6, imageView;
        TextView txtdiscounttext2, txtdiscount2, txtdiscount3, tvCategoryName, txtdiscounttext3;
        Button btnSeeAll;
        LinearLayout llItem1, llItem2;

        public CustomViewHolder4(View itemView) {
            super(itemView);
            imgProductRow6 = itemView.findViewById(R.id.imgProductRow6);
            imageView = itemView.findViewById(R.id.imageView);
            txtdiscounttext2 = itemView.findViewById(R.id.txtdiscounttext2);
            txtdiscount2 = itemView.findViewById(R.id.txtdiscount2);
            txtdiscount3 = itemView.findViewById(R.id.txtdiscount3);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            txtdiscounttext3 = itemView.findViewById(R.id.txtdiscounttext3);
            btnSeeAll = itemView.findViewById(R.id.btnSeeAll);
            llItem1 = itemView.findViewById(R.id.llItem1);
            llItem2 = itemView.findViewById(R.id.llItem2);
        }
    }

    /**
     * Holds one image found under the imgBannerRow1 id, stored in a field named imgShop.
     */
    public class CustomViewHolder5 extends RecyclerView.ViewHolder {
        ImageView imgShop;

        public CustomViewHolder5(View itemView) {
            super(itemView);
            imgShop = itemView.findViewById(R.id.imgBannerRow1);
        }
    }

    /**
     * Holder for layout row7, used for updated special-offer banners: one image and its tap
     * container, with no label or button.
     */
    public class CustomViewHolder6 extends RecyclerView.ViewHolder {
        ImageView imgShop;
        LinearLayout llItem;

        public CustomViewHolder6(View itemView) {
            super(itemView);
            imgShop = itemView.findViewById(R.id.imgShop);
            llItem = itemView.findViewById(R.id.llItem);
        }
    }
}
