package com.raltaza.Models;

/** Home row of view type 5 (row6). */
public class ModelUnderTripleNine extends HomeRow {
}
