package any.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * A Reader that decodes a stream with the given encoding, or the platform's default, and puts the
 * given char in place of every byte that can't be decoded.
 */
public class InputFixableStreamReader extends Reader {

	private final Reader reader;

	public InputFixableStreamReader(InputStream in, char replacement) {
		this(in, Charset.defaultCharset(), replacement);
	}

	public InputFixableStreamReader(InputStream in, String encoding, char replacement) {
		this(in, Charset.forName(encoding), replacement);
	}

	private InputFixableStreamReader(InputStream in, Charset charset, char replacement) {
		CharsetDecoder decoder = charset.newDecoder()
				.onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE)
				.replaceWith(String.valueOf(replacement));
		reader = new InputStreamReader(in, decoder);
	}

	public int read(char[] buffer, int offset, int length) throws IOException {
		return reader.read(buffer, offset, length);
	}

	public void close() throws IOException {
		reader.close();
	}
}
