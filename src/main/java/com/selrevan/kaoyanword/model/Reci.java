package com.selrevan.kaoyanword.model;

import java.io.Serializable;

/**
 * A hot word entry of the daily data; nothing reads its fields.
 */
public class Reci implements Serializable {
}
