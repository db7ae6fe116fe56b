/*
 * Fetches a URL's whole content into memory and returns its hex digest, MD5 from the public
 * constructor, or null when the content is empty. Any failure, checked exceptions included, is
 * rethrown unchecked.
 */
package digest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Hex;

public class UrlDigester {
	private static Logger logger = Logger.getLogger(UrlDigester.class.getName());
	/**
	 * Read buffer reused by every call on the same instance.
	 */
	private byte[] buffer = new byte[1024];
	private String algorithm;

	public UrlDigester() {
		this("MD5");
	}
	
	private UrlDigester(String algorithm) {
		this.algorithm = algorithm;
	}
	
	public final String hashUrl(URL url) {
		try {
			String digestString = null;
			InputStream input = url.openStream();
			
			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
			int bytesRead = input.read(buffer);
			// Reads up to 1024 bytes at a time until read returns no bytes, -1 at end of stream.
			while (bytesRead > 0) {
				byteBuffer.write(buffer, 0, bytesRead);
				bytesRead = input.read(buffer);
			}
			input.close();
			
			byte[] urlBytes = byteBuffer.toByteArray();
			
			
			if (urlBytes.length > 0) {
				MessageDigest digester = MessageDigest.getInstance(algorithm);
				digester.update(urlBytes);

				byte[] digestBytes = digester.digest();			
				// Two hex digits per byte, so an MD5 digest gives 32 characters.
				digestString = new String(Hex.encodeHex(digestBytes));
			}
			else {
				logger.warning("No bytes read from stream.");
			}
			return digestString;
		}
		catch (Throwable thrown) {
			// Written as a throw so the compiler sees the method end here; sneakyThrow itself
			// throws.
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so a checked exception leaves without being wrapped
		// or declared.
		throw (T) thrown;
	}
}
