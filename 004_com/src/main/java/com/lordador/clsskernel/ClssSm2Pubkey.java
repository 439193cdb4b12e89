/*
 * Holds an SM2 public key as X and Y coordinates plus an ECC parameter flag, and builds either
 * form on demand from the other: the concatenated XY or the separate halves.
 */
package com.lordador.clsskernel;

public class ClssSm2Pubkey extends ClssPubkey{
	private byte[] mX = null;
	private byte[] mY = null;
	private byte[] mEccParamFlag;
	private byte[] mXY;
	public ClssSm2Pubkey(byte[] x, byte[] y, byte[] eccParamFlag)
	{
		super(ClssPubkeyType.EMV_PK_SM2);
		this.mX = x;
		this.mY = y;
		this.mEccParamFlag = eccParamFlag;
		// Caches the concatenation, so later getXY calls return this same array. Both x and y must
		// be non-null here, or getXY throws NullPointerException.
		mXY = getXY();
	}
	public ClssSm2Pubkey(byte[] xy, byte[] eccParamFlag)
	{		
		super(ClssPubkeyType.EMV_PK_SM2);		
		this.mEccParamFlag = eccParamFlag;
		// Only XY is kept here; getX and getY split it lazily.
		this.mXY = xy;
	}
	public byte[] getX()
	{
		// An odd-length XY is never split, so X stays null. For a 64-byte XY, X is bytes 0-31 and
		// Y is bytes 32-63.
		if(this.mX == null && this.mXY != null && (this.mXY.length % 2) ==0 )
		{
			byte[]x = new byte[this.mXY.length/2];
			for(int i=0;i<this.mXY.length/2;i++)
			{
				x[i] = this.mXY[i];
			}
			this.mX = x;
			
		}
		return this.mX;
	}
	public byte[] getY()
	{
		if(this.mY == null && this.mXY !=null && (this.mXY.length %2)==0)
		{
			byte[] y= new byte[this.mXY.length/2];
			for(int i=0;i<this.mXY.length/2;i++)
			{
				y[i] = this.mXY[i+this.mXY.length/2];
			}
			this.mY = y;
		}
		return this.mY;
	}
	public byte[] getEccParamFlag()
	{
		return this.mEccParamFlag;
	}
	public byte[] getXY()
	{
		if(this.mXY != null)
			return this.mXY;
		int i;
		byte[]xy = new byte[mX.length + mY.length];
		for(i=0;i<mX.length;i++)
		{
			xy[i] = mX[i];
		}
		for(;i<mY.length + mX.length;i++)
		{
			xy[i] = mY[i-mX.length];
		}
		return xy;
	}
}
