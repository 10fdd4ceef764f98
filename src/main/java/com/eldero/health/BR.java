/*
 * Integer ids for data-binding variables, with _all as zero.
 */
package com.eldero.health;

public class BR {
  public static final int _all = 0;

  public static final int toolbarViewModel = 2;

  public static final int viewModel = 1;
}
