/*
 * Data-binding ids; both fragments return data (1) from initBR.
 */
package com.example.module_zqc_pdf_converter;

public class BR {
  public static final int _all = 0;

  public static final int data = 1;
}
