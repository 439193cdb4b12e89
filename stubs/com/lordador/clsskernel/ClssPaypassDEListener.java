package com.lordador.clsskernel;

/**
 * Host stand-in: PayPass data exchange listener handed to the kernel through ClssTransParam.
 */
public abstract class ClssPaypassDEListener {
}
