package unnamed;

/**
 * 以服务的 signKey 加解密的接口报文; 算法见 AesCipher.
 */
public class SignKeyCipher extends AesCipher {
}
