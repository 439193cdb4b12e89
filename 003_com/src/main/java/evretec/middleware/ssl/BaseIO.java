package evretec.middleware.ssl;

/**
 * The data channel that SSLApi's native SSL session writes to and reads from (the connection to
 * the server). The application supplies it, as it supplies the key through RSAKeyContainer.
 */
public abstract class BaseIO
{
    /**
     * 发送数据
     *
     * @return the number of bytes sent, or a negative value on error
     */
    public abstract int send(byte[] data);

    /**
     * 读取数据
     *
     * @param buffer where the bytes go
     * @param offset buffer偏移
     * @param msTimeout 超时
     * @return >0 the number of bytes read; 0 none; -1 the channel is closed
     */
    public abstract int read(byte[] buffer, int offset, long msTimeout);
}
