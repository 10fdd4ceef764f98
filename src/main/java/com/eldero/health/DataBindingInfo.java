/*
 * Empty class with no fields or methods declared.
 */
package com.eldero.health;

public class DataBindingInfo {
}
