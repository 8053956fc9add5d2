package com.raltaza.Models;

/** Home row of view type 3 (row5). */
public class ModelBestOffer extends HomeRow {
}
