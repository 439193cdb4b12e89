package com.lordador.clsskernel;

/**
 * Host stand-in for a kernel data type; the native kernel fills it.
 */
public class ClssRupayServiceCombi {
}
