package evretec.middleware.emvl2lib;

/**
 * SM2密钥对
 */
public class EmvSm2Pubkey extends EmvPubkey{

	private byte[] mX = null;//公钥X
	private byte[] mY = null;//公钥Y
	private byte[] mXY;//公钥X+公钥Y
	private byte[] mEccParamFlag;//SM2参数索引

	/**
	 * 构造函数
	 * @param x 公钥X
	 * @param y 公钥Y
	 * @param eccParamFlag SM2参数索引
	 */
	public EmvSm2Pubkey(byte[] x, byte[] y, byte[] eccParamFlag) {
		super(EmvPubkeyType.EMV_PK_SM2);
		mX = x;
		mY = y;
		mEccParamFlag = eccParamFlag;
		// x, y必须都不为空，才会组合为公钥X+公钥Y
		mXY = getXY();
	}

	/**
	 * 构造函数
	 * @param xy 公钥X+公钥y
	 * @param eccParamFlag SM2参数索引
	 */
	public EmvSm2Pubkey(byte[] xy, byte[] eccParamFlag) {
		super(EmvPubkeyType.EMV_PK_SM2);
		mEccParamFlag = eccParamFlag;
		mXY = xy;
	}


	/**
	 * 获取公钥X
	 * @return 公钥X
	 */
	public byte[] getX(){
		// Split only when the length is even: a 64-byte XY gives X from bytes 0-31. An odd length
		// leaves X null.
		if(mX == null && mXY != null && (mXY.length %2 == 0)){
			byte[] x = new byte[mXY.length/2];

			for(int i=0; i<mXY.length/2; i++){
				x[i] = mXY[i];
			}
			mX = x;
		}

		return mX;
	}

	/**
	 * 获取公钥Y
	 * @return 公钥Y
	 */
	public byte[] getY(){
		if(mY == null && mXY != null && (mXY.length %2 == 0)){
			byte[] y = new byte[mXY.length/2];

			for(int i=0; i<mXY.length/2; i++){
				// Y is the second half: for 64 bytes, XY[32..63].
				y[i] = mXY[i+ (mXY.length / 2)];
			}
			mY = y;
		}

		return mY;
	}

	/**
	 * 获取SM2参数索引
	 * @return SM2参数索引
	 */
	public byte[] getEccParamFlag(){
		return mEccParamFlag;
	}

	/**
	 * 获取公钥X+公钥Y
	 * @return 公钥X+公钥Y
	 */
	public byte[] getXY(){
		// 仅以XY构造时没有单独的X、Y
		if(mX == null || mY == null){
			return mXY;
		}

		// Rebuilt on each call: a 32-byte X and a 32-byte Y give a new 64-byte array, X first.
		byte[] xy = new byte[mX.length + mY.length];

		int i = 0;
		for(i=0; i<mX.length; i++){
			xy[i] = mX[i];
		}

		for(; i<(mY.length + mX.length); i++){
			xy[i] = mY[i - mX.length];
		}

		return xy;
	}
}
