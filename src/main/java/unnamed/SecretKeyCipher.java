package unnamed;

/**
 * 以服务的 secretKey 加解密的接口报文("encryption2.0:"); 算法见 AesCipher.
 */
public class SecretKeyCipher extends AesCipher {
}
