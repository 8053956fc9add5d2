package com.raltaza.Models;

/** Home row of view type 2 (row4). */
public class ModelSpecialOffer extends HomeRow {
}
