package unnamed;

import androidx.emoji2.text.FontRequestEmojiCompatConfig;

/**
 * The device's downloadable emoji font (emoji2's default font request) and its metadata loader.
 */
public final class EmojiFontProvider {
    public final ExecutorHolder loader;

    public EmojiFontProvider(FontRequestEmojiCompatConfig config) {
        this.loader = new ExecutorHolder(config);
    }
}
