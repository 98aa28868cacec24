// Stand-in for the secure-storage plugin's value cipher: encrypts one value before it is stored.
package unnamed;

public interface StorageCipher {
    byte[] encrypt(byte[] input) throws Exception;
}
