/*
 * Declares the assets the game loads as constants. Most are libGDX AssetDescriptor values that
 * pair a relative file path with the type its loader produces: a Skin, two bitmap fonts, sound
 * effects and background textures. The rest are plain name strings for fonts and styles.
 * AssetManager takes a descriptor both to load an asset and to fetch it once loaded, so the same
 * constant serves both calls.
 */
package by.fenrobex.play.tarakan.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class AssetDescriptors {

	/**
	 * Paths are relative to wherever the loader resolves files. A wrong path fails only when it is
	 * loaded at runtime, not at compile time.
	 */
	private static final String UISKIN_PATH = "skin/tarakanSkin.json";
	private static final String FONTBIG_PATH = "skin/tarakanBig.fnt";
	private static final String FONTSM_PATH = "skin/tarakanSmall.fnt";

	/**
	 * With no loader parameters, libGDX's skin loader also expects a texture atlas next to the
	 * JSON, with the same base name and an .atlas extension.
	 */
	public static final AssetDescriptor<Skin> UI_SKIN = new AssetDescriptor<>(
			UISKIN_PATH, Skin.class);

	/**
	 * Loaded as standalone fonts, separate from any fonts the skin JSON defines.
	 */
	public static final AssetDescriptor<BitmapFont> FONT_BIG = new AssetDescriptor<>(FONTBIG_PATH, BitmapFont.class);

	public static final AssetDescriptor<BitmapFont> FONT_SMALL = new AssetDescriptor<>(FONTSM_PATH, BitmapFont.class);

	/**
	 * These are plain names rather than descriptors, so they load nothing. The two font names
	 * reuse the base names of the .fnt files above.
	 */
	public static final String UISKIN_FONT_BIG = "tarakanBig";
	public static final String UISKIN_FONT_SMALL = "tarakanSmall";

	public static final String UISKIN_STYLE_KLOP = "klop1";
	public static final String UISKIN_STYLE_VMP1 = "vmp1";
	public static final String UISKIN_STYLE_VMP2 = "vmp2";
	public static final String UISKIN_STYLE_VMP3 = "vmp3";
	public static final String UISKIN_STYLE_VSHA = "vsha1";
	public static final String UISKIN_STYLE_FLOWER1 = "flower1";
	public static final String UISKIN_STYLE_FLOWER2 = "flower2";
	public static final String UISKIN_STYLE_FLOWER3 = "flower3";
	public static final String UISKIN_STYLE_CUT = "PSCut2";
	public static final String UISKIN_STYLE_CUT_FAIL = "PSCut3";
	public static final String UISKIN_STYLE_SWIPE = "PSCut1";
	public static final String UISKIN_STYLE_TARAKAN = "tarakan1";
	public static final String UISKIN_STYLE_PLAY = "playbig";
	public static final String UISKIN_STYLE_PLAY_NEXT = "playnextbig";
	public static final String UISKIN_STYLE_FAILURE = "failure";
	public static final String UISKIN_STYLE_GUIDE_FINGER = "finger";
	public static final String UISKIN_STYLE_SOUNDS = "sound";

	/**
	 * A libGDX Sound keeps the whole decoded clip in memory, which suits short effects like these.
	 */
	public static final AssetDescriptor<Sound> SOUND_CLICK = new AssetDescriptor<>("sounds/click.mp3", Sound.class);
	public static final AssetDescriptor<Sound> SOUND_CLACK = new AssetDescriptor<>("sounds/clack.mp3", Sound.class);
	public static final AssetDescriptor<Sound> SOUND_VSHUH = new AssetDescriptor<>("sounds/vshuh.mp3", Sound.class);
	public static final AssetDescriptor<Sound> SOUND_HEHEHE = new AssetDescriptor<>("sounds/hehehe.mp3", Sound.class);
	public static final AssetDescriptor<Sound> SOUND_HRENOVO = new AssetDescriptor<>("sounds/hrenovo.mp3", Sound.class);
	public static final AssetDescriptor<Sound> SOUND_CHETKO = new AssetDescriptor<>("sounds/chetko.mp3", Sound.class);
	public static final AssetDescriptor<Texture> BACKGROUND_START_TEXTURE = new AssetDescriptor<>("pictures/background1.jpg", Texture.class);
	public static final AssetDescriptor<Texture> BACKGROUND_GAMEPLAY_TEXTURE = new AssetDescriptor<>("pictures/background2.jpg", Texture.class);
	public static final AssetDescriptor<Texture> BACKGROUND_MAP_EMPTY = new AssetDescriptor<>("pictures/level01_empty.png", Texture.class);
	public static final AssetDescriptor<Texture> BACKGROUND_MAP_FILLED = new AssetDescriptor<>("pictures/level01_filled.png", Texture.class);

}
