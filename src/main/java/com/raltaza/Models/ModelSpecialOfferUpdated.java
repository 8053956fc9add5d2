package com.raltaza.Models;

/** Home row of view type 6 (row7). */
public class ModelSpecialOfferUpdated extends HomeRow {
}
