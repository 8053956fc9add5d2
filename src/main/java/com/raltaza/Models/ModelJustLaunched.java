package com.raltaza.Models;

/** Home row of view type 4 (row3). */
public class ModelJustLaunched extends HomeRow {
}
