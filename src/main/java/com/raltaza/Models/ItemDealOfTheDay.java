package com.raltaza.Models;

/** Home row of view type 1 (row2). */
public class ItemDealOfTheDay extends HomeRow {
}
