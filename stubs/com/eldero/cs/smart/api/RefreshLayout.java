// Stand-in for the maker's smart refresh library: the layout that its listeners are given.
package com.eldero.cs.smart.api;

public interface RefreshLayout {
}
