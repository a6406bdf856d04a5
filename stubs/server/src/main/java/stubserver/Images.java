package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the publisher's image service on mpp.publisher.example, for local runs and tests:
 * covers, icons, the ad and the issues' page images from data/images under /images/, /pic/ and
 * /video/. With ?width= and/or ?height= the image is resized (one of them keeps the aspect ratio).
 * Also draws the captcha picture of the China Unicom billing stand-in.
 */
public class Images {
	static final int MAX_SIDE = 10000;

	final Data data;

	Images(Data data) {
		this.data = data;
	}

	boolean handle(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		String name = null;
		for (String prefix : new String[] {"/images/", "/pic/", "/video/"}) {
			if (path.startsWith(prefix)) {
				name = path.substring(prefix.length());
			}
		}
		if (name == null) {
			return false;
		}
		File f = data.file("images", name);
		if (f == null) {
			Http.notFound(ex);
			return true;
		}
		boolean png = name.toLowerCase().endsWith(".png");
		int w = size(p.get("width"));
		int h = size(p.get("height"));
		byte[] body;
		if (w == 0 && h == 0) {
			body = Files.readAllBytes(f.toPath());
		} else {
			body = resize(ImageIO.read(f), w, h, png);
		}
		Http.send(ex, 200, png ? "image/png" : "image/jpeg", body);
		return true;
	}

	/** A requested side, or 0 when it is missing or not a usable number. */
	private static int size(String s) {
		try {
			int v = Integer.parseInt(s.trim());
			return v > 0 && v <= MAX_SIDE ? v : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	static byte[] resize(BufferedImage src, int w, int h, boolean png) throws IOException {
		if (w == 0) {
			w = Math.max(1, Math.round((float) src.getWidth() * h / src.getHeight()));
		} else if (h == 0) {
			h = Math.max(1, Math.round((float) src.getHeight() * w / src.getWidth()));
		}
		BufferedImage dst = new BufferedImage(Math.min(w, MAX_SIDE), Math.min(h, MAX_SIDE),
				png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, dst.getWidth(), dst.getHeight(), null);
		g.dispose();
		return encode(dst, png ? "png" : "jpg");
	}

	static byte[] encode(BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	// segments a..g of each digit 0-9 (a top, b upper right, c lower right, d bottom, e lower
	// left, f upper left, g middle)
	private static final String[] SEGMENTS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};

	/** A PNG of the code's digits drawn as seven-segment figures, 240x100. */
	static byte[] captcha(String code) throws IOException {
		BufferedImage img = new BufferedImage(240, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xEEEEDD));
		g.fillRect(0, 0, 240, 100);
		g.setColor(new Color(0x334455));
		for (int i = 0; i < code.length(); i++) {
			String seg = SEGMENTS[code.charAt(i) - '0'];
			int x = 20 + i * 55;
			int y = 15;
			int t = 6;
			int w = 36;
			int h = 35;
			if (seg.indexOf('a') >= 0) g.fillRect(x, y, w, t);
			if (seg.indexOf('b') >= 0) g.fillRect(x + w - t, y, t, h);
			if (seg.indexOf('c') >= 0) g.fillRect(x + w - t, y + h, t, h);
			if (seg.indexOf('d') >= 0) g.fillRect(x, y + 2 * h - t, w, t);
			if (seg.indexOf('e') >= 0) g.fillRect(x, y + h, t, h);
			if (seg.indexOf('f') >= 0) g.fillRect(x, y, t, h);
			if (seg.indexOf('g') >= 0) g.fillRect(x, y + h - t / 2, w, t);
		}
		g.dispose();
		return encode(img, "png");
	}
}
