// Stand-in backend: draws the solid placeholder pictures and scales stored pictures for the thumb service.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

class Images {

	/** A solid picture whose colour follows from the key, so different items look different. */
	static State.Stored draw(int width, int height, String key) {
		Color colour = Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.55f, 0.8f);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return jpeg(image);
	}

	/** The stored picture scaled to width x height; height 0 keeps the aspect ratio. */
	static State.Stored scale(State.Stored source, int width, int height) throws IOException {
		BufferedImage in = ImageIO.read(new ByteArrayInputStream(source.data));
		if (in == null) {
			return draw(width, height > 0 ? height : width, "video");
		}
		if (height <= 0) {
			height = Math.max(1, in.getHeight() * width / in.getWidth());
		}
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(in, 0, 0, width, height, null);
		g.dispose();
		return jpeg(out);
	}

	/** Width and height of a stored picture, or null if it is not one. */
	static int[] size(byte[] data) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
		return image == null ? null : new int[] { image.getWidth(), image.getHeight() };
	}

	private static State.Stored jpeg(BufferedImage image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new State.Stored(out.toByteArray(), "image/jpeg");
	}
}
