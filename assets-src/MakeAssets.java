/*
 * Generates placeholder game assets under the assets folder by drawing simple shapes and words
 * with Java 2D, then writing texture atlases, standalone images, bitmap fonts, silent sound files
 * and minimal skeleton animations. The static regions list is the shared buffer: add() and np()
 * append to it, the region builders fill it, and pack() lays its pictures onto PNG pages and
 * writes the atlas text that describes them. main runs the steps in a fixed order. It loads the
 * two DejaVu fonts first, because every labelled picture and every bitmap font is drawn with them.
 * It replaces the regions list between atlases so that each atlas holds only its own pictures.
 * Every output path is resolved against OUT, so the run must start in the directory that contains
 * assets.
 */
import java.awt.*;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Makes the placeholder art of assets/: skin/ui.atlas, deck.atlas, img/*, the BitmapFonts named by
 * skin/ui.json, sound/*.mp3 (silent), the Spine skeletons of anim/. Every picture is one plain shape
 * with a word on it. The other text files (skin/ui.json, locales/*.txt, CommandCode.txt, version.properties,
 * effects/*.p, the last written once with libGDX's ParticleEmitter.save) are kept by hand.
 * Needs a JDK 17 (java.awt) and DejaVu Sans (Debian package fonts-dejavu-core).
 * Run from the repository root: java assets-src/MakeAssets.java
 */
public class MakeAssets {
	/**
	 * A relative path, so every output lands under the working directory's assets folder.
	 */
	static final Path OUT = Paths.get("assets");
	/**
	 * Directory of the DejaVu TrueType files; createFont throws when a file cannot be read, which
	 * stops the run before anything is written.
	 */
	static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";
	/**
	 * Set once at the start of main and read by text() and fonts(); they are null until then, so
	 * no text can be drawn before main loads them.
	 */
	static Font sans, bold;

	/** An atlas region: its picture, its nine-patch split and content pad (left, right, top, bottom) or null, its index. */
	record Region(String name, BufferedImage img, int[] split, int[] pad, int index) {}

	/**
	 * Shared accumulator for add(), np() and the region builders; main and skeletons() swap in a
	 * fresh list before each atlas so pack() sees only that atlas's regions.
	 */
	static List<Region> regions = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		// createFont returns a font at size 1; every use derives its real size with deriveFont.
		sans = Font.createFont(Font.TRUETYPE_FONT, new File(DEJAVU + "DejaVuSans.ttf"));
		bold = Font.createFont(Font.TRUETYPE_FONT, new File(DEJAVU + "DejaVuSans-Bold.ttf"));
		skinRegions();
		pack("skin", "ui", regions, 1024);
		// Without this reset the deck atlas would repeat every skin region, since add() keeps
		// appending to the same static list.
		regions = new ArrayList<>();
		deckRegions();
		pack("", "deck", regions, 1024);
		// The remaining steps write their own files directly; skeletons() reuses add() and pack()
		// with lists of its own.
		images();
		fonts();
		sounds();
		skeletons();
	}

	// ---------------------------------------------------------------- drawing helpers

	static Color c(int rgb) {
		return new Color(rgb);
	}

	/**
	 * Puts alpha in the top byte: c(0xffffff, 77) becomes 0x4dffffff, white at about 30 % opacity.
	 * rgb must stay within 24 bits, or its high bits mix into the alpha.
	 */
	static Color c(int rgb, int alpha) {
		return new Color((alpha << 24) | rgb, true);
	}

	/**
	 * ARGB, so pixels that are never drawn stay fully transparent; the packer and the shapes with
	 * a null fill rely on this.
	 */
	static BufferedImage img(int w, int h) {
		return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * Every picture is drawn through this context; antialiasing and pure stroke control give
	 * smooth edges at sub-pixel positions such as the half-pixel border offsets in rect() and
	 * circle().
	 */
	static Graphics2D g(BufferedImage im) {
		Graphics2D g = im.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		return g;
	}

	/** A rounded rectangle filling the picture, with a border of width bw (none when border is null). */
	static BufferedImage rect(int w, int h, int r, Color fill, Color border, int bw) {
		BufferedImage im = img(w, h);
		Graphics2D g = g(im);
		if (fill != null) {
			g.setColor(fill);
			// RoundRectangle2D takes the arc's width and height, which is the corner diameter,
			// hence r * 2.
			g.fill(new RoundRectangle2D.Float(0, 0, w, h, r * 2, r * 2));
		}
		if (border != null && bw > 0) {
			g.setColor(border);
			g.setStroke(new BasicStroke(bw));
			// The stroke is centred on its path, so the path is inset by half the border width to
			// keep the whole line inside the picture, and its arc shrinks by bw. For example, w
			// 48, bw 2 and r 10 give a path from 1 to 47 with an arc diameter of 18.
			g.draw(new RoundRectangle2D.Float(bw / 2f, bw / 2f, w - bw, h - bw, Math.max(0, r * 2 - bw), Math.max(0, r * 2 - bw)));
		}
		g.dispose();
		return im;
	}

	/**
	 * Unlike rect(), the fill is also inset by half the border width, and a border passed with
	 * width 0 is still stroked 1 px wide.
	 */
	static BufferedImage circle(int d, Color fill, Color border, int bw) {
		BufferedImage im = img(d, d);
		Graphics2D g = g(im);
		if (fill != null) {
			g.setColor(fill);
			g.fill(new Ellipse2D.Float(bw / 2f, bw / 2f, d - bw, d - bw));
		}
		if (border != null) {
			g.setColor(border);
			g.setStroke(new BasicStroke(Math.max(bw, 1)));
			g.draw(new Ellipse2D.Float(bw / 2f, bw / 2f, d - bw, d - bw));
		}
		g.dispose();
		return im;
	}

	/** Writes text centred at (cx, cy), in the largest size up to size that fits maxW. */
	static void text(BufferedImage im, String s, float cx, float cy, float maxW, float size, Color col, boolean b) {
		// Starts at the requested size and drops one point at a time until the string fits maxW or
		// the size reaches 6; at 6 it stops shrinking even if the string still does not fit.
		Graphics2D g = g(im);
		Font f = (b ? bold : sans).deriveFont(size);
		FontMetrics fm = g.getFontMetrics(f);
		while (fm.stringWidth(s) > maxW && size > 6) {
			f = f.deriveFont(size -= 1);
			fm = g.getFontMetrics(f);
		}
		g.setFont(f);
		g.setColor(col);
		// The left edge is cx minus half the string width. The baseline sits (ascent − descent) /
		// 2 below cy, which centres the span from ascent to descent on cy: with ascent 20 and
		// descent 5 the baseline is at cy + 7.5 and the text covers cy − 12.5 to cy + 12.5.
		g.drawString(s, cx - fm.stringWidth(s) / 2f, cy + (fm.getAscent() - fm.getDescent()) / 2f);
		g.dispose();
	}

	/**
	 * Centres a bold word on the picture with 3 px side margins and draws it in place on the same
	 * picture. The starting size is 45 % of the height, capped at 28, for example 21.6 on a 48 px
	 * button, and 28 on any picture at least 63 px tall.
	 */
	static BufferedImage label(BufferedImage im, String s, Color col) {
		text(im, s, im.getWidth() / 2f, im.getHeight() / 2f, im.getWidth() - 6, Math.min(im.getHeight() * 0.45f, 28), col, true);
		return im;
	}

	/**
	 * Registers a picture with no split, no pad and index −1, which pack() writes as an entry with
	 * bounds only.
	 */
	static void add(String name, BufferedImage im) {
		regions.add(new Region(name, im, null, null, -1));
	}

	/** A nine-patch rounded rectangle; the split keeps the corners (r + bw + 1 on each side). */
	static void np(String name, int w, int h, int r, Color fill, Color border, int bw) {
		// With r 10 and bw 2, s is 11, so a 48 px button keeps 11 px corners on every side and
		// stretches only its middle 26 px; a flat 8 px fill gets s 1 and a 6 px stretchable
		// middle.
		int s = Math.max(r, bw) + 1;
		regions.add(new Region(name, rect(w, h, r, fill, border, bw), new int[]{s, s, s, s}, null, -1));
	}

	/** A round icon of diameter d with a short word on it. */
	static void icon(String name, int d, int fill, String word) {
		// The ring is translucent white and 2 px wide; text() shrinks the word to fit d − 6.
		add(name, label(circle(d, c(fill), c(0xffffff, 200), 2), word, Color.WHITE));
	}

	/** A pill-shaped badge with a word, for statuses and card-slot icons. */
	static void badge(String name, int w, int fill, String word) {
		// A height of 30 with radius 15 makes both ends fully round at any width.
		add(name, label(rect(w, 30, 15, c(fill), c(0xffffff, 220), 2), word, Color.WHITE));
	}

	// ---------------------------------------------------------------- skin/ui.atlas

	static void skinRegions() {
		// Placement in the atlas does not follow this order: pack() sorts by height and keeps this
		// order only among equal heights.
		Color white = Color.WHITE, edge = c(0xffffff, 170);
		// plain fills that the code tints or stretches
		np("white", 8, 8, 0, white, null, 0);
		// An alpha of 77 out of 255 is about 30 % white.
		np("white30", 8, 8, 0, c(0xffffff, 77), null, 0);
		np("black", 8, 8, 0, c(0x000000, 160), null, 0);
		np("rect", 8, 8, 0, white, null, 0);
		np("rect_border", 8, 8, 0, null, white, 1);
		np("rect_3px_border", 12, 12, 0, null, white, 3);
		np("box", 24, 24, 4, c(0xffffff, 40), c(0xffffff, 150), 1);
		// dialogs and panels
		// a window's title sits in the top pad of its background
		regions.add(new Region("dialog_bg", rect(48, 48, 12, c(0x1c2733), c(0x6d8fb0), 3), new int[]{13, 13, 13, 13}, new int[]{12, 12, 52, 12}, -1));
		np("dialog_title_bg", 64, 44, 10, c(0x2d5a80), c(0x8fb8dd), 2);
		np("dialog_stage_bg", 32, 32, 10, c(0x10202a), c(0x4f7a8f), 2);
		np("bg_dialog_content", 32, 32, 8, c(0x16212b), c(0x39505f), 1);
		np("title_bg", 400, 80, 10, c(0x4a2f12, 230), c(0xd9a441), 2);
		np("title_bg_yellow", 32, 32, 10, c(0x3e2a00, 230), c(0xffd740), 3);
		np("call_out_bg", 32, 32, 10, c(0x1d2a36, 235), c(0xfdfbe6), 2);
		np("card_line_title_bg", 32, 24, 10, c(0x000000, 170), c(0xffd54a), 1);
		np("table_bet_amt_bg", 96, 24, 10, c(0x1a1a1a, 220), c(0xffce01), 1);
		np("timer_bg", 96, 44, 10, c(0x101010, 220), c(0xff7043), 2);
		np("poker_bet_bg", 48, 48, 12, c(0x0e2a1c, 230), c(0x6fcf97), 2);
		np("avatar_bg", 32, 32, 8, c(0x23313f), c(0x7f97ad), 2);
		// At 960 px this is the widest skin picture; with its 2 px frame it still fits a 1024 px
		// page row.
		np("footer_bg", 960, 96, 0, c(0x0b1620, 210), null, 0);
		np("player_footer_bg", 32, 32, 8, c(0x0b1620, 210), c(0x4f7a8f), 1);
		np("gradient_separator", 64, 4, 0, c(0xffffff, 110), null, 0);
		np("textfield", 32, 32, 6, c(0x12161b), c(0x7a8b9c), 2);
		np("tooltip-bg", 24, 24, 6, c(0x0b0f13, 235), c(0x9fb3c3), 1);
		np("scrollbar", 12, 24, 4, c(0x9fb3c3, 200), null, 0);
		np("splitpane", 6, 12, 0, c(0x5d6d7e), null, 0);
		np("splitpane-over", 6, 12, 0, c(0x9fb3c3), null, 0);
		np("splitpane-vertical", 12, 6, 0, c(0x5d6d7e), null, 0);
		np("splitpane-vertical-over", 12, 6, 0, c(0x9fb3c3), null, 0);
		np("vis-blue", 8, 8, 0, c(0x1e88e5), null, 0);
		np("link-underline", 4, 4, 0, white, null, 0);
		np("bg_tab", 32, 32, 8, c(0x0f1e2b), c(0x35536b), 1);
		np("dash", 8, 4, 0, c(0xffffff, 120), null, 0);
		// A null fill with a 4 px border gives a hollow frame whose split is max(6, 4) + 1 = 7.
		np("highlight", 24, 24, 6, null, c(0xffd600), 4);
		np("focus", 24, 24, 6, null, c(0x00b0ff), 4);
		// With radius 0 the split comes from the border alone: 6 + 1 = 7 on each side of a 32 px
		// frame.
		np("border_chess", 32, 32, 0, null, c(0x5d4037), 6);
		np("border_checkers", 32, 32, 0, null, c(0x4e342e), 6);
		np("border_othello", 32, 32, 0, null, c(0x1b5e20), 6);
		np("border_weiqi", 32, 32, 0, null, c(0x6d4c41), 6);
		np("dead_piece_container", 32, 32, 8, c(0x000000, 90), c(0xffffff, 120), 1);
		np("progress_before", 16, 16, 6, c(0x2e7d32), null, 0);
		np("progress_after", 16, 16, 6, c(0x424242), null, 0);
		// buttons: one colour a role, a darker border; states the code names get their own colour
		np("btn_cyan", 48, 48, 10, c(0x127e8c), c(0x7fdde8), 2);
		np("btn_red", 48, 48, 10, c(0xb03024), c(0xff9a8f), 2);
		np("btn_positive", 48, 48, 10, c(0x1f7a43), c(0x8fe0ae), 2);
		np("btn_negative", 48, 48, 10, c(0x8a520b), c(0xf0b860), 2);
		np("btn_glass_cyan", 48, 48, 14, c(0x0e7385), c(0xb3f0fa), 3);
		np("btn_glass_red", 48, 48, 14, c(0xa32c23), c(0xffc0b8), 3);
		np("btn_glass_lid", 48, 48, 14, c(0xffffff, 22), null, 0);
		np("btn_facebook", 48, 48, 10, c(0x3b5998), c(0xa9bde6), 2);
		np("btn_google", 48, 48, 10, c(0xc5392b), c(0xf5b7b0), 2);
		np("btn_filter", 48, 40, 8, c(0x1b2727), c(0x4c5d5d), 2);
		np("btn_filter_ck", 48, 40, 8, c(0x23804f), c(0xa5f0c5), 2);
		np("btn_filter_1", 48, 40, 8, c(0xcfe3ea), c(0x5f8a99), 2);
		np("btn_filter_1_hv", 48, 40, 8, c(0xf0f9fc), c(0x5f8a99), 2);
		np("btn_filter_1_ck", 48, 40, 8, c(0x7ec6e0), c(0x183d50), 3);
		np("btn_tab_green", 48, 40, 8, c(0x2e7d4f), c(0xa5f0c5), 2);
		np("btn_cyan_tab", 48, 40, 8, c(0x1b4f59), c(0x4f8b96), 2);
		np("btn_cyan_tab_select", 48, 40, 8, c(0x1fa6b8), c(0xdff9fc), 3);
		np("btn_buy_lucky_wheel", 48, 48, 12, c(0xe0a100), c(0x5a3a00), 3);
		np("btn_spread", 40, 40, 8, c(0x263645), c(0x6d8fb0), 2);
		// The three plain button states share size and radius, so all three get the same split of
		// 5 and differ only in fill.
		np("button", 32, 32, 4, c(0x26323d), null, 0);
		np("button-over", 32, 32, 4, c(0x3c5a75), null, 0);
		np("button-down", 32, 32, 4, c(0x16a085), null, 0);
		// A radius of 22 on 48 px leaves nearly round ends; the split becomes 23, so only a 2 px
		// middle stretches.
		np("btn_round", 48, 48, 22, c(0x127e8c), c(0x7fdde8), 2);
		np("btn_round_over", 48, 48, 22, c(0x1aa6b8), c(0xdff9fc), 2);
		np("btn_round_down", 48, 48, 22, c(0x0b4f58), c(0x7fdde8), 2);
		np("btn_round_yellow", 48, 48, 22, c(0xd9a400), c(0x5a3a00), 2);
		np("btn_round_yellow_over", 48, 48, 22, c(0xf5c842), c(0x5a3a00), 2);
		np("btn_round_yellow_down", 48, 48, 22, c(0x9a7400), c(0x5a3a00), 2);
		np("button-disabled", 48, 48, 10, c(0x4d4d4d), c(0x8a8a8a), 2);
		np("button-checked", 48, 48, 10, c(0x23804f), c(0xa5f0c5), 2);
		np("select-box", 48, 40, 8, c(0x12161b), c(0x7a8b9c), 2);
		np("select-box-over", 48, 40, 8, c(0x1d2630), c(0xb0c4d6), 2);
		np("select-box-open", 48, 40, 8, c(0x0b4f58), c(0x7fdde8), 2);
		np("list-bg", 24, 24, 4, c(0x12161b), c(0x7a8b9c), 1);
		np("list-selection", 16, 16, 2, c(0x1e88e5), null, 0);
		np("slider", 24, 10, 3, c(0x4d5d6d), null, 0);
		np("slider-vertical", 10, 24, 3, c(0x4d5d6d), null, 0);
		np("date-picker", 48, 40, 6, c(0x12161b), c(0x7a8b9c), 2);
		np("date-picker-down", 48, 40, 6, c(0x0b4f58), c(0x7fdde8), 2);
		// Knobs are plain pictures rather than nine-patches, so they keep their 28 px size.
		add("slider-knob", circle(28, c(0x1aa6b8), white, 2));
		add("slider-knob-over", circle(28, c(0x5fd4e3), white, 2));
		add("slider-knob-down", circle(28, c(0xf5c842), white, 2));
		add("slider-knob-disabled", circle(28, c(0x6b6b6b), white, 2));
		// round and fixed-size buttons
		add("btn_circle_glass_cyan", circle(72, c(0x0e7385), c(0xb3f0fa), 3));
		// The same 72 px size as the glass disc above, drawn as a faint white disc with no border.
		add("btn_circle_glass_cyan_lid", circle(72, c(0xffffff, 22), null, 0));
		add("btn_caro", rect(56, 56, 10, c(0x6c4f8a), c(0xd6c2ee), 2));
		add("btn_plus", label(rect(48, 48, 10, c(0x1f7a43), c(0x8fe0ae), 2), "+", white));
		add("btn_minus", label(rect(48, 48, 10, c(0x8a520b), c(0xf0b860), 2), "-", white));
		add("poker_bet_plus", label(circle(48, c(0x1f7a43), c(0x8fe0ae), 2), "+", white));
		add("poker_bet_minus", label(circle(48, c(0x8a520b), c(0xf0b860), 2), "-", white));
		add("close", label(circle(40, c(0xb03024), white, 2), "X", white));
		add("player_bg", rect(96, 96, 14, c(0x22313f), c(0x5d7b95), 2));
		add("player96border", rect(96, 96, 14, null, c(0xe0b400), 4));
		add("empty", label(rect(96, 96, 14, c(0x4a5560), null, 0), "?", c(0xd0d8e0)));
		add("error", label(rect(64, 64, 8, c(0x7a1f1f), c(0xff8a80), 2), "ERR", white));
		// A transparent 16 px picture that holds only the glyph.
		add("sub-menu", label(img(16, 16), ">", white));
		add("vis-check", rect(28, 28, 4, c(0x12161b), c(0xbcbdbf), 2));
		add("vis-check-tick", tick(28, c(0x40ff5f)));
		add("btn_spread_tk", tick(24, c(0x40ff5f)));
		add("circle_box", circle(28, c(0x12161b), c(0xbcbdbf), 2));
		// dot() paints onto the circle it is given and returns that same picture.
		add("circle_box_checked", dot(circle(28, c(0x12161b), c(0xbcbdbf), 2), c(0x40ff5f)));
		add("setting_radio", circle(28, c(0x12161b), c(0xbcbdbf), 2));
		add("setting_radio_ck", dot(circle(28, c(0x12161b), c(0xbcbdbf), 2), c(0x1aa6b8)));
		add("line", rect(32, 6, 3, white, null, 0));
		add("radial", radial(64));
		add("rope", rect(12, 64, 6, c(0xa1887f), c(0x5d4037), 2));
		add("circle64", circle(64, white, null, 0));
		add("circle68x5line", circle(68, null, white, 5));
		add("circle104line", circle(108, null, white, 5));
		add("level_badge", circle(140, c(0x7b1fa2), c(0xffd54a), 5));
		add("win_coin_bg", sunburst(160));
		add("coin_heap", label(circle(56, c(0xf2b705), c(0x7a5200), 3), "$$$", c(0x4a3000)));
		add("chan_pot", label(circle(72, c(0x6d4c41), c(0xffcc80), 3), "Pot", white));
		add("deal_cursor", label(circle(32, c(0xff6f00), white, 2), "v", white));
		add("dealer", label(circle(36, white, c(0xb71c1c), 3), "D", c(0xb71c1c)));
		add("simple_logo", label(rect(160, 48, 10, c(0xffffff, 40), c(0xffffff, 90), 2), "LOGO", c(0xffffff, 150)));
		add("pack_bg", rect(240, 340, 16, c(0x1d2f3f), c(0x8fb8dd), 3));
		add("table_player", label(circle(24, c(0x90a4ae), white, 1), "P", c(0x263238)));
		add("table_status_wait", circle(20, c(0x2ecc71), white, 2));
		add("table_status_play", circle(20, c(0xe74c3c), white, 2));
		add("table_locked", label(rect(20, 24, 4, c(0xffb300), c(0x4e3200), 2), "L", c(0x4e3200)));
		// Tables 1 to 3 take these colours in order; table_icon@9 gets its own colour on the next
		// line.
		int[] tableColours = {0x2e7d32, 0x1565c0, 0x6a1b9a};
		for (int i = 0; i < 3; i++)
			add("table_icon@" + (i + 1), oval(130, 80, tableColours[i]));
		add("table_icon@9", oval(130, 80, 0xc62828));
		// Index i − 1 picks from the inline array of four colours, so ic_top_1 takes the first.
		for (int i = 1; i <= 4; i++)
			add("ic_top_" + i + "_badge", circle(40, c(new int[]{0xd4a017, 0x9e9e9e, 0xa0522d, 0x455a64}[i - 1]), white, 2));
		// icons on round glass buttons, image buttons and menus
		String[][] icons = {
				{"ic_back", "Back"}, {"ic_chat", "Chat"}, {"ic_pm", "PM"}, {"ic_menu", "Menu"}, {"ic_view", "View"},
				{"ic_fbw", "|<<"}, {"ic_bw", "<"}, {"ic_play", "Play"}, {"ic_stop", "Stop"}, {"ic_fw", ">"}, {"ic_ffw", ">>|"},
				{"ic_info", "Info"}, {"ic_friends", "Frnd"}, {"ic_camera_light", "Shot"}, {"ic_vqmm", "Spin"},
				{"ic_feedback", "Mail"}, {"ic_table_config", "Cfg"}, {"ic_sound", "Snd"}, {"ic_sound_off", "Mute"},
				{"ic_pm_light", "PM"}, {"ic_accept", "OK"}, {"ic_cancel", "No"}, {"ic_add_user", "+Usr"},
				{"ic_check_all", "All"}, {"ic_trash", "Del"}, {"ic_send", "Send"}, {"ic_search", "Find"},
				{"ic_upload", "Up"}, {"ic_camera", "Cam"}, {"ic_refresh", "Rld"}, {"ic_add", "+"}, {"ic_buy_in", "Buy"},
				{"ic_buy_coin", "+$"}, {"ic_news", "News"}, {"ic_headline", "News"}, {"ic_facebook", "f"}, {"ic_google", "G"},
				{"locale_vi", "VI"}, {"locale_en", "EN"}, {"ic_ask_draw", "Draw"}, {"ic_surrender", "Quit"},
				{"ic_ignore", "Skip"}, {"ic_zoom_in", "+"}, {"ic_zoom_out", "-"}, {"ic_invite", "Inv"}, {"ic_sitdown", "Sit"},
				{"ic_plus", "+"}};
		// Each icon's colour is hue(i, n), which spreads the list evenly over the hue circle;
		// reordering the list therefore recolours its icons.
		for (int i = 0; i < icons.length; i++)
			icon(icons[i][0], 44, hue(i, icons.length), icons[i][1]);
		// The three orientation pictures are labelled rectangles rather than round icons.
		for (String[] o : new String[][]{{"orientation_landscape", "Land"}, {"orientation_potrait", "Port"}, {"orientation_auto", "Auto"}})
			add(o[0], label(rect(56, 40, 6, c(0x37474f), white, 2), o[1], white));
		// small icons beside text
		String[][] small = {
				{"ic_coin", "$", "d4a017"}, {"ic_star", "*", "f57f17"}, {"ic_male", "M", "1e88e5"}, {"ic_female", "F", "d81b60"},
				{"ic_sword", "Sw", "546e7a"}, {"ic_crown", "Cr", "c49000"}, {"ic_medal", "Md", "8e24aa"},
				{"ic_birthday", "Bd", "ef6c00"}, {"ic_speaker", "Sp", "00897b"}, {"ic_address", "Ad", "6d4c41"},
				{"ic_phone", "Ph", "43a047"}, {"ic_email", "@", "3949ab"}, {"ic_group", "Gr", "5e35b1"},
				{"ic_online", "On", "2e7d32"}, {"ic_table", "T", "00838f"}, {"ic_dropdown", "v", "455a64"},
				{"icon-arrow-right", ">", "455a64"}, {"ic_exit_mark", "Ex", "c62828"}, {"ic_user", "U", "37474f"},
				{"ic_key", "K", "37474f"}, {"ic_betAmt", "$", "d4a017"}, {"ic_boxing", "Bx", "5d4037"},
				{"ic_password", "Pw", "37474f"}, {"ic_matchDuration", "Mt", "00695c"}, {"ic_turnDuration", "Tn", "00838f"},
				{"ic_accDuration", "Ac", "0277bd"}, {"ic_blockSoftware", "Bl", "b71c1c"}, {"ic_mysteryPolicy", "?", "4527a0"},
				{"ic_pigType", "Pg", "ad1457"}, {"ic_restriction", "Rs", "6a1b9a"}, {"ic_maxNumberOfSlot", "Sl", "283593"},
				{"ic_maxBet", "Mx", "bf360c"}, {"ic_firstBet", "1$", "827717"}, {"ic_boardSize", "Sz", "33691e"}};
		// The third column is hex text parsed with radix 16, so "d4a017" becomes 0xd4a017.
		for (String[] s : small)
			icon(s[0], 28, Integer.parseInt(s[2], 16), s[1]);
		// words on badges: card-slot icons, seat statuses, grades and the names a server may send
		String[][] badges = {
				{"no_band", "No band"}, {"pass_turn", "Pass"}, {"raise", "Raise"}, {"call", "Call"}, {"check", "Check"},
				{"grab_card", "Grab"}, {"award", "Award"}, {"arranging", "Arranging"}, {"valid", "Valid"},
				{"invalid", "Invalid"}, {"done", "Done"}, {"ready", "Ready"}, {"full_band", "Full band"},
				{"quad_pair", "Quad pair"}, {"3_sequence_pair", "3 pairs"}};
		// Badges are 100 px wide; label() shrinks long words such as "Arranging" to fit 94 px.
		for (int i = 0; i < badges.length; i++)
			badge(badges[i][0], 100, hue(i, badges.length), badges[i][1]);
		// call@1 to call@8 share one colour and differ only in their number.
		for (int i = 1; i <= 8; i++)
			badge("call@" + i, 80, 0x00695c, "Call " + i);
		String[] grades = {"Lose", "1st", "2nd", "3rd", "4th", "Win 5", "Win 6", "Win 7", "Win 8", "9", "Draw", "Win", "Lose"};
		// Starting at −1 adds a "grade-1" badge that reads "Done". A negative index takes the
		// first colour, a grade starting with W or index 1 the second, index 10 ("Draw") the
		// third, and every other index the last. So grade0 "Lose" and grade2 "2nd" share the last
		// colour, while grade1 "1st" and grade5 "Win 5" share the second.
		for (int i = -1; i < grades.length; i++)
			badge("grade" + i, 80, i < 0 ? 0x546e7a : grades[i].startsWith("W") || i == 1 ? 0x2e7d32 : i == 10 ? 0x1565c0 : 0xb71c1c, i < 0 ? "Done" : grades[i]);
		// Adds 31 pictures, lv@0 to lv@30, each coloured by hue(i, 31).
		for (int i = 0; i <= 30; i++)
			add("lv@" + i, label(rect(48, 48, 10, c(hue(i, 31)), c(0xffffff, 220), 2), "" + i, Color.WHITE));
		// Each i adds one still picture, emo@i, and two frames named emo_i.
		for (int i = 1; i <= 10; i++) {
			add("emo@" + i, label(circle(56, c(0xffd54a), c(0x8a5a00), 2), ":" + i, c(0x4a3000)));
			// Both frames share the name emo_i and carry index 0 or 1, which pack() writes as an
			// index line so the atlas groups them as a sequence; frame 0 shows ":i" and frame 1
			// shows "!i".
			for (int f = 0; f < 2; f++)
				regions.add(new Region("emo_" + i, label(circle(64, c(f == 0 ? 0xffd54a : 0xffb300), c(0x8a5a00), 3), f == 0 ? ":" + i : "!" + i, c(0x4a3000)), null, null, f));
		}
		// Only buy_spin@1, buy_spin@3 and buy_spin@7 are made.
		for (int n : new int[]{1, 3, 7})
			add("buy_spin@" + n, label(circle(64, c(0xc2185b), c(0xffd54a), 3), n + "x", Color.WHITE));
		for (int i = 1; i <= 12; i++)
			add("pack" + i, label(rect(120, 120, 16, c(hue(i, 12)), c(0xffffff, 200), 2), "Pack " + i, Color.WHITE));
		for (int i = 0; i <= 9; i++)
			add("room" + i, label(rect(48, 48, 10, c(hue(i, 10)), c(0xffffff, 200), 2), "R" + i, Color.WHITE));
		// lobby tiles: one colour a game, its name on it
		String[][] zones = {{"1", "Tiến lên"}, {"0", "Phỏm"}, {"mystery_xiangqi", "Cờ úp"}, {"chess", "Cờ vua"},
				{"chan", "Chắn"}, {"xiangqi", "Cờ tướng"}, {"maubinh", "Mậu binh"}, {"caro", "Caro"}, {"sam", "Sâm"},
				{"checkers", "Cờ đam"}, {"xito", "Xì tố"}, {"othello", "Cờ lật"}, {"blackjack", "Xì dách"},
				{"weiqi", "Cờ vây"}, {"poker", "Poker"}, {"tamcuc", "Tam cúc"}};
		// Tile names come from the first column, as in zone@chess or zone@1; the second column is
		// the word drawn, shrunk to fit 170 px.
		for (int i = 0; i < zones.length; i++)
			add("zone@" + zones[i][0], label(rect(176, 176, 24, c(hue(i, zones.length)), c(0xffffff, 220), 4), zones[i][1], Color.WHITE));
		// chips: the value on a disc, one colour a value
		int[] chips = {1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000, 200000,
				500000, 1_000_000, 2_000_000, 5_000_000};
		for (int i = 0; i < chips.length; i++) {
			int v = chips[i];
			// For example, 5000 becomes "5K", 2_000_000 becomes "2M" and 500 stays "500"; the
			// integer division would drop a remainder, but none of the listed values has one.
			String s = v >= 1_000_000 ? v / 1_000_000 + "M" : v >= 1000 ? v / 1000 + "K" : "" + v;
			// Each chip gets a 4 px white rim and its own colour from hue(i, 21).
			BufferedImage im = circle(40, c(hue(i, chips.length)), Color.WHITE, 4);
			add("chip@" + v, label(im, s, Color.WHITE));
		}
		// pieces: a disc in the side's colour with the kind's letter
		String chess = "KQRBNP";
		// Side 0 draws light discs with K, Q, R, B, N, P as chess0 to chess5; side 1 draws the
		// same letters on dark discs as chess6 to chess11.
		for (int side = 0; side < 2; side++)
			for (int t = 0; t < 6; t++)
				add("chess" + (side * 6 + t), piece(60, side == 0, "" + chess.charAt(t)));
		String[] xq = {"Tg", "Sĩ", "Tượng", "Xe", "Pháo", "Mã", "Tốt"};
		// All fourteen use light discs; xq0 to xq6 take the first ink and xq7 to xq13 the second,
		// with the same seven words in both halves.
		for (int k = 0; k < 14; k++)
			add("xq" + k, piece(60, true, xq[k % 7], k >= 7 ? 0xc62828 : 0x212121));
		// xq14 and xq15 show "?", one in each of the two inks.
		add("xq14", piece(60, true, "?", 0xc62828));
		add("xq15", piece(60, true, "?", 0x212121));
		// An even k gives a light disc, and k ≥ 2 adds "K": checkers0 is a light plain disc,
		// checkers1 dark plain, checkers2 light with K, and checkers3 dark with K.
		for (int k = 0; k < 4; k++)
			add("checkers" + k, piece(56, k % 2 == 0, k < 2 ? "" : "K"));
		add("othello0", piece(56, false, "B"));
		add("othello1", piece(56, true, "W"));
		add("wq0", piece(32, false, ""));
		add("wq1", piece(32, true, ""));
		// An empty transparent picture. The next line draws a square on it, and that square still
		// reaches the atlas because the region holds this same image and packing runs only after
		// skinRegions() returns.
		add("wq2", rect(32, 32, 0, null, null, 0));
		text(regions.get(regions.size() - 1).img(), "■", 16, 16, 30, 14, c(0x000000, 200), false);
		// The same as wq2, with a light square instead of a dark one.
		add("wq3", rect(32, 32, 0, null, null, 0));
		text(regions.get(regions.size() - 1).img(), "■", 16, 16, 30, 14, c(0xffffff, 230), false);
		add("caro_o", label(img(40, 40), "O", c(0x1565c0)));
		add("caro_x", label(img(40, 40), "X", c(0xc62828)));
	}

	/** Spread colours over the hue circle, dark enough for white text. */
	static int hue(int i, int n) {
		// The hue is i / n, in the range [0, 1), at saturation 0.65 and brightness 0.62; HSBtoRGB
		// sets an opaque alpha byte, which the mask strips so that c() receives plain RGB.
		return Color.HSBtoRGB(i / (float) n, 0.65f, 0.62f) & 0xffffff;
	}

	/**
	 * Two round-capped strokes placed at fractions of d form the tick; the stroke is d / 7 wide, 4
	 * px at d 28.
	 */
	static BufferedImage tick(int d, Color col) {
		BufferedImage im = img(d, d);
		Graphics2D g = g(im);
		g.setColor(col);
		g.setStroke(new BasicStroke(d / 7f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.draw(new Line2D.Float(d * 0.2f, d * 0.55f, d * 0.42f, d * 0.78f));
		g.draw(new Line2D.Float(d * 0.42f, d * 0.78f, d * 0.82f, d * 0.25f));
		g.dispose();
		return im;
	}

	/**
	 * Paints on the given picture and returns it; the dot spans 44 % of the width and is centred,
	 * since 0.28 + 0.22 = 0.5.
	 */
	static BufferedImage dot(BufferedImage im, Color col) {
		Graphics2D g = g(im);
		int d = im.getWidth();
		g.setColor(col);
		g.fill(new Ellipse2D.Float(d * 0.28f, d * 0.28f, d * 0.44f, d * 0.44f));
		g.dispose();
		return im;
	}

	/**
	 * A radius of 0.72 d reaches past the corners, which lie about 0.707 d from the centre. The
	 * picture is transparent out to 60 % of that radius and then darkens towards black at alpha
	 * 110.
	 */
	static BufferedImage radial(int d) {
		BufferedImage im = img(d, d);
		Graphics2D g = g(im);
		g.setPaint(new RadialGradientPaint(d / 2f, d / 2f, d * 0.72f, new float[]{0.6f, 1f},
				new Color[]{c(0, 0), c(0, 110)}));
		g.fillRect(0, 0, d, d);
		g.dispose();
		return im;
	}

	/**
	 * Fills six 30° pie slices at 0°, 60° and so on up to 300°, and leaves every other sector
	 * transparent.
	 */
	static BufferedImage sunburst(int d) {
		BufferedImage im = img(d, d);
		Graphics2D g = g(im);
		g.setColor(c(0xffc107, 150));
		for (int k = 0; k < 12; k += 2)
			g.fill(new Arc2D.Float(0, 0, d, d, k * 30, 30, Arc2D.PIE));
		g.dispose();
		return im;
	}

	/**
	 * Arcs equal to the inner height turn the short ends into semicircles; the 2 px inset keeps
	 * the 3 px border inside the picture.
	 */
	static BufferedImage oval(int w, int h, int fill) {
		BufferedImage im = img(w, h);
		Graphics2D g = g(im);
		g.setColor(c(fill));
		g.fill(new RoundRectangle2D.Float(2, 2, w - 4, h - 4, h - 4, h - 4));
		g.setColor(c(0xffffff, 200));
		g.setStroke(new BasicStroke(3));
		g.draw(new RoundRectangle2D.Float(2, 2, w - 4, h - 4, h - 4, h - 4));
		g.dispose();
		return im;
	}

	/**
	 * A light disc defaults to the dark ink, and a dark disc to the light ink.
	 */
	static BufferedImage piece(int d, boolean light, String word) {
		return piece(d, light, word, light ? 0x212121 : 0xf5f5f5);
	}

	static BufferedImage piece(int d, boolean light, String word, int ink) {
		BufferedImage im = circle(d, light ? c(0xf3e5c0) : c(0x263238), light ? c(0x5d4037) : c(0xb0bec5), 3);
		// An empty word returns the bare disc, as for the wq stones.
		return word.isEmpty() ? im : label(im, word, c(ink));
	}

	// ---------------------------------------------------------------- deck.atlas

	static void deckRegions() {
		String ranks = "A 2 3 4 5 6 7 8 9 10 J Q K";
		// Splitting on spaces gives 13 ranks, so v 0 is "A" and v 12 is "K".
		String[] rank = ranks.split(" ");
		String suits = "♠♣♦♥"; // b (bích), t (tép), r (rô), c (cơ)
		for (int s = 0; s < 4; s++)
			for (int v = 0; v < 13; v++) {
				// Suits 0 and 1 use the first ink and suits 2 and 3 the second.
				Color ink = s >= 2 ? c(0xc62828) : c(0x111111);
				BufferedImage im = rect(84, 116, 8, Color.WHITE, c(0x555555), 2);
				// The small rank and suit go in the top-left corner; the larger copies below are
				// centred at x 50.
				text(im, rank[v], 16, 16, 26, 18, ink, true);
				text(im, "" + suits.charAt(s), 16, 36, 26, 18, ink, false);
				text(im, rank[v], 50, 56, 60, 30, ink, true);
				text(im, "" + suits.charAt(s), 50, 90, 60, 32, ink, false);
				// The index is s * 13 + v, so pc0 is A♠ and pc51 is K♥; pc52 is the back.
				add("pc" + (s * 13 + v), im);
			}
		add("pc52", back(84, 116, 0x1a4f9c));
		String[] chanSuits = {"Vạn", "Văn", "Sách"};
		// The index is v * 3 + k: chan0 to chan2 are "Chi" in the three suits, chan3 is 1 Vạn, and
		// so on up to chan29, 9 Sách; chan30 is the back.
		for (int v = 0; v < 10; v++)
			for (int k = 0; k < 3; k++) {
				BufferedImage im = rect(44, 140, 6, c(0xfff8e1), c(0x5d4037), 2);
				text(im, v == 0 ? "Chi" : "" + v, 22, 45, 38, 24, c(0x111111), true);
				text(im, chanSuits[k], 22, 95, 40, 14, k == 0 ? c(0xb71c1c) : k == 1 ? c(0x1b5e20) : c(0x0d47a1), true);
				add("chan" + (v * 3 + k), im);
			}
		add("chan30", back(44, 140, 0x8d2b0b));
		String[] tc = {"Chốt", "Mã", "Pháo", "Xe", "Tượng", "Sĩ", "Tướng"};
		// tc[k / 2] picks the word, so each word appears twice and odd k takes the second ink; tc0
		// and tc1 are "Chốt", tc12 and tc13 are "Tướng", and tc14 is the back.
		for (int k = 0; k < 14; k++) {
			BufferedImage im = rect(60, 84, 8, c(0xfffde7), c(0x5d4037), 2);
			text(im, tc[k / 2], 30, 22, 54, 16, k % 2 == 1 ? c(0xc62828) : c(0x111111), true);
			add("tc" + k, im);
		}
		add("tc14", back(60, 84, 0x4e342e));
	}

	static BufferedImage back(int w, int h, int fill) {
		BufferedImage im = rect(w, h, 8, c(fill), Color.WHITE, 3);
		Graphics2D g = g(im);
		g.setColor(c(0xffffff, 70));
		// Diagonal lines at 45° every 10 px; starting x at −h lets lines that begin left of the
		// card still cross its lower-left area.
		for (int x = -h; x < w; x += 10)
			g.draw(new Line2D.Float(x, 0, x + h, h));
		g.dispose();
		return im;
	}

	// ---------------------------------------------------------------- atlas packing

	/** Packs the regions on pages of at most max x max, each page cut to a power of two, and writes dir/base.atlas. */
	static void pack(String dir, String base, List<Region> regs, int max) throws IOException {
		// Works on a copy, so removing placed regions leaves the caller's list untouched.
		List<Region> todo = new ArrayList<>(regs);
		// Tallest first keeps each shelf close to the height of what it holds; List.sort is
		// stable, so regions of equal height keep their builder order.
		todo.sort((a, b) -> b.img().getHeight() - a.img().getHeight());
		StringBuilder atlas = new StringBuilder();
		// Deletes base2.png, base3.png and so on until one is missing, so a run with fewer pages
		// leaves no stale page files; base.png itself is rewritten every run.
		for (int n = 2; Files.deleteIfExists(OUT.resolve(Paths.get(dir, base + n + ".png"))); n++) ; // pages of an earlier run
		for (int page = 0; !todo.isEmpty(); page++) {
			BufferedImage sheet = img(max, max);
			Graphics2D g = sheet.createGraphics();
			StringBuilder entries = new StringBuilder();
			int x = 0, y = 0, rowH = 0, usedW = 0;
			for (Iterator<Region> it = todo.iterator(); it.hasNext(); ) {
				Region r = it.next();
				// w and h include a 1 px frame on each side, so a 48 px button takes 50 px.
				int w = r.img().getWidth() + 2, h = r.img().getHeight() + 2;
				// Shelf packing: a region too wide for the rest of the row starts a new row below
				// the tallest region placed so far in this row.
				if (x + w > max) {
					x = 0;
					y += rowH;
					rowH = 0;
				}
				// Ends the page; this region and every later one wait for the next page, even ones
				// small enough to fit elsewhere.
				if (y + h > max) break;
				// each region sits in a 1px frame of its own edge pixels, so filtering never reads a neighbour
				g.drawImage(r.img(), x + 1, y + 1, null);
				// The region's top row is copied one pixel above it and its bottom row one pixel
				// below.
				g.drawImage(r.img().getSubimage(0, 0, w - 2, 1), x + 1, y, null);
				g.drawImage(r.img().getSubimage(0, h - 3, w - 2, 1), x + 1, y + h - 1, null);
				// The side columns are copied from the sheet after the top and bottom rows are in
				// place, so the four frame corners also receive corner pixels; swapping this order
				// would leave the corners empty.
				g.drawImage(sheet.getSubimage(x + 1, y, 1, h), x, y, null);
				g.drawImage(sheet.getSubimage(x + w - 2, y, 1, h), x + w - 1, y, null);
				// Bounds give the picture inside its frame: x + 1, y + 1 and the picture's own
				// size.
				entries.append(r.name()).append("\n  bounds: ").append(x + 1).append(", ").append(y + 1).append(", ")
						.append(w - 2).append(", ").append(h - 2).append('\n');
				if (r.split() != null)
					entries.append("  split: ").append(r.split()[0]).append(", ").append(r.split()[1]).append(", ")
							.append(r.split()[2]).append(", ").append(r.split()[3]).append('\n');
				if (r.pad() != null)
					entries.append("  pad: ").append(r.pad()[0]).append(", ").append(r.pad()[1]).append(", ")
							.append(r.pad()[2]).append(", ").append(r.pad()[3]).append('\n');
				// Only regions with index ≥ 0 get an index line; −1 marks a single picture.
				if (r.index() >= 0)
					entries.append("  index: ").append(r.index()).append('\n');
				x += w;
				rowH = Math.max(rowH, h);
				// usedW records the furthest right edge reached, frame included, and sets the page
				// width.
				usedW = Math.max(usedW, x);
				it.remove();
			}
			g.dispose();
			// The page is cut to powers of two of at least 16, measured from the origin where the
			// rows start: a usedW of 700 and a used height of 300 give 1024 × 512.
			int pw = pot(usedW), ph = pot(y + rowH);
			// Page 0 is base.png and later pages are base2.png, base3.png and so on, the same
			// names the cleanup loop deletes.
			String png = base + (page == 0 ? "" : "" + (page + 1)) + ".png";
			write(sheet.getSubimage(0, 0, pw, ph), Paths.get(dir, png));
			// A blank line separates page blocks; each block gives the file, size, format, filter
			// and repeat, followed by its region entries.
			atlas.append(page == 0 ? "" : "\n").append(png).append("\nsize: ").append(pw).append(", ").append(ph)
					.append("\nformat: RGBA8888\nfilter: Linear, Linear\nrepeat: none\n").append(entries);
		}
		// The atlas text is written once, after all its pages, beside the PNGs.
		Files.writeString(OUT.resolve(Paths.get(dir, base + ".atlas")), atlas);
	}

	/**
	 * Returns the smallest power of two that is at least n and at least 16: pot(300) is 512,
	 * pot(512) is 512 and pot(0) is 16.
	 */
	static int pot(int n) {
		int p = 16;
		while (p < n)
			p *= 2;
		return p;
	}

	/**
	 * Creates parent folders as needed and picks the format from the extension: .jpg gives JPEG
	 * and anything else gives PNG.
	 */
	static void write(BufferedImage im, Path rel) throws IOException {
		Path p = OUT.resolve(rel);
		Files.createDirectories(p.getParent());
		String type = rel.toString().endsWith(".jpg") ? "jpg" : "png";
		// JPEG has no alpha channel, so the picture is first drawn onto an opaque RGB image, where
		// transparent pixels come out black.
		if (type.equals("jpg")) {
			BufferedImage rgb = new BufferedImage(im.getWidth(), im.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.createGraphics().drawImage(im, 0, 0, null);
			im = rgb;
		}
		ImageIO.write(im, type, p.toFile());
	}

	// ---------------------------------------------------------------- img/

	static void images() throws IOException {
		// A 2048 × 1024 backdrop with a vertical gradient and a faint 64 px grid, saved as JPEG.
		BufferedImage bg = img(2048, 1024);
		Graphics2D g = g(bg);
		g.setPaint(new GradientPaint(0, 0, c(0x14324a), 0, 1024, c(0x0a1722)));
		g.fillRect(0, 0, 2048, 1024);
		g.setColor(c(0xffffff, 14));
		for (int x = 0; x < 2048; x += 64)
			g.drawLine(x, 0, x, 1024);
		for (int y = 0; y < 1024; y += 64)
			g.drawLine(0, y, 2048, y);
		g.dispose();
		write(bg, Paths.get("img/bg.jpg"));

		// The spinner is a translucent 10 px ring with a solid 100° arc drawn over it.
		BufferedImage loading = circle(96, null, c(0xffffff, 60), 10);
		g = g(loading);
		g.setColor(c(0x4fc3f7));
		g.setStroke(new BasicStroke(10, BasicStroke.CAP_ROUND, BasicStroke.CAP_ROUND));
		// Arc angles run counter-clockwise from 3 o'clock, so a start of 90 is the top; the 86 px
		// box at offset 5 follows the ring's path, which is 96 − 10.
		g.draw(new Arc2D.Float(5, 5, 86, 86, 90, 100, Arc2D.OPEN));
		g.dispose();
		write(loading, Paths.get("img/loading.png"));

		write(label(rect(320, 88, 24, c(0x0d47a1), c(0xffd54a), 5), "LOGO", Color.WHITE), Paths.get("img/logo.png"));
		// Both tables come from table(), with different felt and rim colours.
		write(table(0x8cc48c, 0x3e6b3e), Paths.get("img/pc_table.png"));
		write(table(0x9cc3e0, 0x2f5573), Paths.get("img/poker_table.png"));

		// the xiangqi board: 9 x 10 cells of 64px, lines through the cell centres, the river and the palaces
		BufferedImage xq = rect(576, 640, 0, c(0xe8c98f), c(0x6d4c41), 4);
		g = g(xq);
		g.setColor(c(0x5d4037));
		g.setStroke(new BasicStroke(2));
		// Horizontal lines run through the ten row centres, from the first column centre at 32 to
		// the last at 544.
		for (int r = 0; r < 10; r++)
			g.drawLine(32, 32 + r * 64, 544, 32 + r * 64);
		// Vertical lines stop at row 4 (y 288) and resume at row 5 (y 352), leaving a gap between
		// them.
		for (int col = 0; col < 9; col++) {
			g.drawLine(32 + col * 64, 32, 32 + col * 64, 288);
			g.drawLine(32 + col * 64, 352, 32 + col * 64, 608);
		}
		// Only the two outer columns cross that gap.
		g.drawLine(32, 288, 32, 352);
		g.drawLine(544, 288, 544, 352);
		// Each cross spans columns 3 to 5 (x 224 to 352) and two rows, starting at row 0 (y 32)
		// and at row 7 (y 480).
		for (int top : new int[]{32, 480}) {
			g.drawLine(224, top, 352, top + 128);
			g.drawLine(352, top, 224, top + 128);
		}
		g.dispose();
		write(xq, Paths.get("img/xq_board.png"));

		// A flat fill crossed by lines every 16 px, each dropping 6 px across the width, saved as
		// JPEG.
		BufferedImage wood = img(512, 512);
		g = g(wood);
		g.setColor(c(0xdcb67a));
		g.fillRect(0, 0, 512, 512);
		g.setColor(c(0xc9a063));
		for (int y = 0; y < 512; y += 16)
			g.drawLine(0, y, 512, y + 6);
		g.dispose();
		write(wood, Paths.get("img/wood_bg.jpg"));

		// lucky wheel: 12 sectors, sector k centred k * 30 degrees counter-clockwise from the top
		BufferedImage fg = img(440, 440);
		g = g(fg);
		// Sector colours alternate; each sector starts 15° before its centre at 90 + 30 k, so
		// sector 0 is centred at the top.
		for (int k = 0; k < 12; k++) {
			g.setColor(c(k % 2 == 0 ? 0xc62828 : 0x1565c0));
			g.fill(new Arc2D.Float(4, 4, 432, 432, 90 + k * 30 - 15, 30, Arc2D.PIE));
		}
		g.setColor(c(0xffe082));
		// A 120 px hub centred on the wheel's centre at (220, 220).
		g.fill(new Ellipse2D.Float(160, 160, 120, 120));
		g.dispose();
		// Labels are drawn after dispose because text() opens its own context. Each number sits
		// 160 px from the centre along its sector's axis, with y subtracted because image y grows
		// downward; k 3 at 180° lands at (60, 220).
		for (int k = 0; k < 12; k++) {
			double a = Math.toRadians(90 + k * 30);
			text(fg, "" + k, 220 + (float) (Math.cos(a) * 160), 220 - (float) (Math.sin(a) * 160), 60, 30, Color.WHITE, true);
		}
		write(fg, Paths.get("img/lucky_wheel/fg.png"));
		// A 480 px ring drawn with a 20 px stroke; the polygon is a pointer at the top centre,
		// with its tip at (240, 44).
		BufferedImage frame = circle(480, null, c(0xffb300), 20);
		g = g(frame);
		g.setColor(c(0xffffff));
		g.fill(new Polygon(new int[]{220, 260, 240}, new int[]{0, 0, 44}, 3));
		g.dispose();
		write(frame, Paths.get("img/lucky_wheel/frame.png"));
		write(rect(512, 128, 60, c(0xfff59d, 70), null, 0), Paths.get("img/lucky_wheel/ceil_light.png"));
		write(rect(512, 128, 60, c(0xffe082, 60), null, 0), Paths.get("img/lucky_wheel/floor_light.png"));
		write(rect(256, 72, 20, c(0x6a1b9a), c(0xffd54a), 3), Paths.get("img/lucky_wheel/btn_buy_more.png"));
	}

	/**
	 * The felt is the rim shape inset by 20 px; arcs close to the full height give both shapes
	 * rounded ends.
	 */
	static BufferedImage table(int felt, int rim) {
		BufferedImage im = img(1024, 512);
		Graphics2D g = g(im);
		g.setColor(c(rim));
		g.fill(new RoundRectangle2D.Float(8, 8, 1008, 496, 480, 480));
		g.setColor(c(felt));
		g.fill(new RoundRectangle2D.Float(28, 28, 968, 456, 440, 440));
		g.dispose();
		return im;
	}

	// ---------------------------------------------------------------- fonts (BMFont text)

	static void fonts() throws IOException {
		// Each row holds a name, a base font, a size, a fill colour, and an outline colour or
		// null; a null outline also selects the full character list.
		Object[][] specs = {
				{"dejavu14", sans, 14, Color.WHITE, null}, {"dejavu18", sans, 18, Color.WHITE, null},
				{"dejavu22", sans, 22, Color.WHITE, null}, {"dejavu28", sans, 28, Color.WHITE, null},
				{"dejavu_b14", bold, 14, Color.WHITE, null}, {"dejavu_b22", bold, 22, Color.WHITE, null},
				{"dejavu_b28", bold, 28, Color.WHITE, null}, {"dejavu_b28_yellow", bold, 28, c(0xffd740), c(0x3e2a00)},
				{"dejavu_b28_green", bold, 28, c(0x69f0ae), c(0x0b3d1f)}, {"dejavu_b28_black", bold, 28, c(0x101010), c(0xffffff)}};
		// Latin-1, Latin Extended-A and -B, the Vietnamese letters, the dong sign and the punctuation the texts use;
		// the coloured display fonts keep of Extended-B only the Vietnamese O and U with horn
		List<Integer> all = new ArrayList<>(), vietnamese = new ArrayList<>();
		// Each pair is an inclusive code-point range; 0x20 to 0x7e alone adds the 95 printable
		// ASCII characters.
		for (int[] range : new int[][]{{0x20, 0x7e}, {0xa0, 0x24f}, {0x1ea0, 0x1ef9}, {0x2013, 0x2014}, {0x2018, 0x201d},
				{0x2022, 0x2022}, {0x2026, 0x2026}, {0x20ab, 0x20ac}, {0x2190, 0x2193}, {0x2605, 0x2605}, {0x2660, 0x2666}})
			for (int cp = range[0]; cp <= range[1]; cp++) {
				all.add(cp);
				// Keeps every code point below 0x180 or above 0x24f, and from 0x180 to 0x24f only
				// the four listed ones.
				if (cp < 0x180 || cp > 0x24f || cp == 0x1a0 || cp == 0x1a1 || cp == 0x1af || cp == 0x1b0)
					vietnamese.add(cp);
			}
		// Outlined fonts (s[4] set) receive the reduced list; the others receive the full list.
		for (Object[] s : specs)
			font((String) s[0], ((Font) s[1]).deriveFont(((Integer) s[2]).floatValue()), (Color) s[3], (Color) s[4], s[4] == null ? all : vietnamese);
	}

	/** A white font is tinted by its label; a coloured one gets an outline (when outline is set) so it reads on any ground. */
	static void font(String name, Font f, Color col, Color outline, List<Integer> chars) throws IOException {
		// Antialiased with fractional metrics, matching the hints that g() sets for drawing.
		FontRenderContext frc = new FontRenderContext(null, true, true);
		// A throwaway 1 × 1 image supplies this font's metrics; base and lineHeight go into the
		// BMFont common line.
		FontMetrics fm = g(img(1, 1)).getFontMetrics(f);
		int base = fm.getAscent(), lineHeight = fm.getAscent() + fm.getDescent() + fm.getLeading();
		List<int[]> glyphs = new ArrayList<>(); // id, width, height, xoffset, yoffset, xadvance
		List<GlyphVector> vectors = new ArrayList<>();
		for (int cp : chars) {
			// Code points the font cannot display are skipped, so the chars count covers only
			// drawable glyphs.
			if (!f.canDisplay(cp)) continue;
			GlyphVector gv = f.createGlyphVector(frc, new String(Character.toChars(cp)));
			// Pixel bounds are relative to the baseline origin, with pb.y negative above the
			// baseline.
			Rectangle pb = gv.getPixelBounds(frc, 0, 0);
			int adv = Math.round(gv.getGlyphMetrics(0).getAdvanceX());
			boolean blank = pb.isEmpty();
			// m pads each glyph box: 1 px, or 3 px when the 3 px outline stroke can spill past the
			// glyph's edge.
			int m = outline == null ? 1 : 3;
			// The slots are id, width, height, xoffset, yoffset and xadvance, then x and y, which
			// place() fills. yoffset counts from the line top: with base 26, a glyph top at pb.y
			// −20 and m 1, it is 26 − 20 − 1 = 5. A blank glyph such as a space gets a 0 × 0 box
			// but keeps its advance.
			glyphs.add(new int[]{cp, blank ? 0 : pb.width + 2 * m, blank ? 0 : pb.height + 2 * m, pb.x - m, base + pb.y - m, adv, 0, 0});
			vectors.add(gv);
		}
		// The page grows alternately, 256 × 256, 512 × 256, 512 × 512, 1024 × 512 and so on, until
		// place() fits every glyph.
		int w = 256, h = 256;
		while (!place(glyphs, w, h))
			if (w == h) w *= 2;
			else h *= 2;
		BufferedImage page = img(w, h);
		Graphics2D g = g(page);
		g.setColor(col);
		StringBuilder fnt = new StringBuilder();
		// spacing=1,1 describes the 1 px gaps that place() leaves between glyphs.
		fnt.append("info face=\"").append(f.getFontName()).append("\" size=").append(f.getSize())
				.append(" bold=0 italic=0 charset=\"\" unicode=1 stretchH=100 smooth=1 aa=1 padding=0,0,0,0 spacing=1,1\n")
				.append("common lineHeight=").append(lineHeight).append(" base=").append(base).append(" scaleW=").append(w)
				.append(" scaleH=").append(h).append(" pages=1 packed=0\n").append("page id=0 file=\"").append(name)
				.append(".png\"\nchars count=").append(glyphs.size()).append('\n');
		for (int i = 0; i < glyphs.size(); i++) {
			int[] q = glyphs.get(i);
			// The origin places the glyph's pixel bounds m px inside its slot: x = q[6] − (pb.x −
			// m) puts pb.x at q[6] + m, and the same holds for y, where base cancels out of
			// yoffset.
			Shape shape = vectors.get(i).getOutline(q[6] - q[3], q[7] - q[4] + base);
			// The outline is drawn first and the fill over it, so only the outer half of the
			// stroke stays visible.
			if (q[1] > 0 && outline != null) {
				g.setColor(outline);
				g.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				g.draw(shape);
			}
			g.setColor(col);
			if (q[1] > 0)
				g.fill(shape);
			fnt.append("char id=").append(q[0]).append(" x=").append(q[6]).append(" y=").append(q[7]).append(" width=")
					.append(q[1]).append(" height=").append(q[2]).append(" xoffset=").append(q[3]).append(" yoffset=")
					.append(q[4]).append(" xadvance=").append(q[5]).append(" page=0 chnl=15\n");
		}
		g.dispose();
		fnt.append("kernings count=0\n");
		// The PNG and the .fnt share a name and both go to skin/, beside each other as the .fnt's
		// page line expects.
		write(page, Paths.get("skin", name + ".png"));
		Files.writeString(OUT.resolve("skin/" + name + ".fnt"), fnt);
	}

	/** Shelf-places the glyphs on a w x h page (x, y into slots 6, 7); false when they do not fit. */
	static boolean place(List<int[]> glyphs, int w, int h) {
		// Places glyphs in list order with a 1 px gap to the right of and below each one. It
		// writes x and y into every array even when it returns false, and the caller then calls it
		// again at a larger size.
		int x = 0, y = 0, rowH = 0;
		for (int[] q : glyphs) {
			if (x + q[1] + 1 > w) {
				x = 0;
				y += rowH + 1;
				rowH = 0;
			}
			q[6] = x;
			q[7] = y;
			x += q[1] + 1;
			rowH = Math.max(rowH, q[2]);
		}
		// Only the height can run out, since rows wrap whenever the width does.
		return y + rowH <= h;
	}

	// ---------------------------------------------------------------- sound/*.mp3

	/** Every sound is 0.2 s of silent MPEG-1 Layer III frames (44.1 kHz, mono, 32 kbit/s, 104 bytes a frame). */
	static void sounds() throws IOException {
		// Builds one frame with four header bytes set and the rest left zero; the file repeats it
		// eight times, 832 bytes in all.
		byte[] frame = new byte[104];
		frame[0] = (byte) 0xff;
		frame[1] = (byte) 0xfb;
		frame[2] = (byte) 0x10;
		frame[3] = (byte) 0xc0;
		byte[] mp3 = new byte[frame.length * 8];
		for (int i = 0; i < 8; i++)
			System.arraycopy(frame, 0, mp3, i * frame.length, frame.length);
		Files.createDirectories(OUT.resolve("sound"));
		// Every name gets the same bytes; the names are split on single spaces.
		for (String s : ("button_click ready door_close start_match draw win lost completed chip_throw chip_take chip_moving "
				+ "beep step card_drop card_take card_open eat_lost eat_win talk update_level").split(" "))
			Files.write(OUT.resolve("sound/" + s + ".mp3"), mp3);
	}

	// ---------------------------------------------------------------- anim/*.json + .atlas (Spine 4.0)

	static void skeletons() throws IOException {
		// Each row holds the file base name, the word shown and the fill colour as hex text.
		String[][] anims = {{"grade1_big", "1st!", "2e7d32"}, {"grade5_big", "Win 5!", "2e7d32"}, {"grade6_big", "Win 6!", "2e7d32"},
				{"grade7_big", "Win 7!", "2e7d32"}, {"grade8_big", "Win 8!", "2e7d32"}, {"grade11_big", "WIN!", "2e7d32"}};
		for (String[] a : anims) {
			// Each animation gets its own region list and its own atlas.
			regions = new ArrayList<>();
			add("label", label(rect(320, 120, 30, c(Integer.parseInt(a[2], 16)), c(0xffd54a), 6), a[1], Color.WHITE));
			Files.createDirectories(OUT.resolve("anim"));
			// Writes anim/<name>.png and anim/<name>.atlas; the 322 × 122 framed label gives a 512
			// × 128 page. The region is named label, matching the attachment name in the JSON.
			pack("anim", a[0], regions, 512);
			// x −160 and y −60 are half of 320 × 120, which centres the box on the single root
			// bone. The show animation scales the root from 0.2 to full size by 0.4 s, holds it
			// until 1.6 s, and shrinks it back to 0.2 at 2 s; keys without x and y use the default
			// scale of 1.
			Files.writeString(OUT.resolve("anim/" + a[0] + ".json"), "{\n"
					+ "\"skeleton\": {\"hash\": \"" + a[0] + "\", \"spine\": \"4.0.18\", \"x\": -160, \"y\": -60, \"width\": 320, \"height\": 120},\n"
					+ "\"bones\": [{\"name\": \"root\"}],\n"
					+ "\"slots\": [{\"name\": \"label\", \"bone\": \"root\", \"attachment\": \"label\"}],\n"
					+ "\"skins\": [{\"name\": \"default\", \"attachments\": {\"label\": {\"label\": {\"width\": 320, \"height\": 120}}}}],\n"
					+ "\"animations\": {\"show\": {\"bones\": {\"root\": {\"scale\": [{\"x\": 0.2, \"y\": 0.2}, {\"time\": 0.4}, {\"time\": 1.6}, {\"time\": 2, \"x\": 0.2, \"y\": 0.2}]}}}}\n"
					+ "}\n");
		}
	}
}
