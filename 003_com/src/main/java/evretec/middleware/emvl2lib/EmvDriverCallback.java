package evretec.middleware.emvl2lib;

/**
 * Card I/O the EMV kernel asks of the terminal: contact card (ICC) and contactless (RF) power and
 * APDU exchange. Each returns 0 or the response length on success, a negative code on failure.
 */
public interface EmvDriverCallback {

	int ICCPowerDown();

	int ICCPowerOn();

	int ICCApduExchange(byte[] cmd, byte[] rsp);

	int RFApduExchange(byte[] cmd, byte[] rsp);

	int RFPowerDown();

	int RFPowerUp();
}
