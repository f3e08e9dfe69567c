/*
 * Reads the data file once in the constructor into ordered lists of skins and backgrounds and an
 * array of answer directions, then resolves the saved skin and background names against them.
 * setCurrentSkin and setCurrentBackground switch the choice, save it through SettingsManager, pass
 * the image to the renderer and refresh the activity's buttons, menu and answer. Thumbnails are
 * decoded either in the constructor or on plain threads that report back to MainView on the UI
 * thread. Both loaders synchronize on this object, so a skins load and a backgrounds load never
 * run together.
 */
package com.belrera.magic8ballshared;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The skins and backgrounds of the ball, read from the data file shipped in the assets, plus the
 * user's own background once one was picked from the gallery. The current ones are those named in
 * SettingsManager.
 */
public class Options {

    public static class SkinDescription {
        public String m_name;
        public String m_imagePath;
        public Bitmap m_thumbnailBitmap = null;
        public boolean m_unlocked;
    }

    public static class BackgroundDescription {
        public String m_name;
        public String m_imagePath;
        public Bitmap m_thumbnailBitmap = null;
    }

    /**
     * With loadThumbnails the thumbnails are loaded here, on the calling thread; otherwise the
     * carousel loads them on first use.
     */
    public Options(boolean loadThumbnails) {
        MainActivity.logMessage("Options.Options()");

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                MainActivity.getAssetManager().open(DATA_FILE)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is split on runs of whitespace; for example "skin gold locked" gives
                // the words skin, gold and locked.
                String[] words = line.trim().split("\\s+");
                if (words[0].equals("skin")) {
                    SkinDescription skin = new SkinDescription();
                    skin.m_name = words[1];
                    skin.m_imagePath = "skins/" + words[1] + ".png";
                    // A skin counts as unlocked when the data file says so or a credit unlocked
                    // it, so the FirestoreManager must exist before Options.
                    skin.m_unlocked = words[2].equals("unlocked") ||
                        MainActivity.getFirestoreManager().isSkinUnlocked(skin.m_name);
                    m_skins.add(skin);
                }
                else if (words[0].equals("background")) {
                    BackgroundDescription background = new BackgroundDescription();
                    background.m_name = words[1];
                    background.m_imagePath = "backgrounds/" + words[1] + ".png";
                    m_backgrounds.add(background);
                }
                else if (words[0].equals("directions")) {
                    // For example "directions up down up" gives true, false, true for answer kinds
                    // 0, 1 and 2; a later directions line replaces an earlier one.
                    m_answerDirections = new boolean[words.length - 1];
                    for (int i = 1; i < words.length; ++i) {
                        m_answerDirections[i - 1] = words[i].equals("up");
                    }
                }
            }
        }
        catch (IOException exception) {
            // On a read error the lists keep the entries parsed so far.
            MainActivity.logException(exception);
        }

        // Added after the shipped backgrounds, so the user's own background is last in the list.
        if (getUserBackgroundFile().exists()) {
            addUserBackground();
        }

        SettingsManager settings = SettingsManager.getInstance();
        // A saved name that is empty or no longer listed falls back to the first entry.
        m_currentSkin = findSkin(settings.m_skinName);
        if (m_currentSkin == null) {
            m_currentSkin = m_skins.get(0);
        }
        // The resolved names are written back only in memory; the next saveSettings call stores
        // them.
        settings.m_skinName = m_currentSkin.m_name;
        m_currentBackground = findBackground(settings.m_backgroundName);
        if (m_currentBackground == null) {
            m_currentBackground = m_backgrounds.get(0);
        }
        settings.m_backgroundName = m_currentBackground.m_name;

        if (loadThumbnails) {
            // Size 0 here means both kinds are capped at THUMBNAIL_MAX_SIZE.
            loadSkinsThumbnails(0);
            loadBackgroundsThumbnails();
        }
    }

    public List<SkinDescription> getSkins() {
        // Returns the live list, so changes to it change the options.
        return m_skins;
    }

    public List<BackgroundDescription> getBackgrounds() {
        return m_backgrounds;
    }

    public int getSkinsCount() {
        return m_skins.size();
    }

    public int getBackgroundsCount() {
        return m_backgrounds.size();
    }

    public SkinDescription getCurrentSkinDescription() {
        return m_currentSkin;
    }

    public BackgroundDescription getCurrentBackgroundDescription() {
        return m_currentBackground;
    }

    public boolean isCurrentSkinUnlocked() {
        return m_currentSkin.m_unlocked;
    }

    /**
     * Whether the text of an answer kind stands upright on the ball; true for kinds the data file
     * does not list.
     */
    public boolean getAnswerDirection(int answerKind) {
        if (answerKind >= 0 && answerKind < m_answerDirections.length) {
            return m_answerDirections[answerKind];
        }
        return true;
    }

    public void setCurrentSkin(String name) {
        MainActivity.logMessage("Options.setCurrentSkin(" + name + ")");
        // An unknown name changes nothing and saves nothing.
        SkinDescription skin = findSkin(name);
        if (skin != null) {
            m_currentSkin = skin;
            SettingsManager.getInstance().m_skinName = name;
            SettingsManager.getInstance().saveSettings();
            // The renderer gets the new image before the activity, buttons and menu are updated.
            FirebaseStorageManager.getInstance().setSkin(skin);
            MainActivity.getInstance().setSkin(name);
            onChoiceChanged();
        }
    }

    /**
     * imageChanged is true when the background keeps its name but has a new image, as the user's
     * own background does after each pick; its thumbnail is then loaded again.
     */
    public void setCurrentBackground(String name, boolean imageChanged) {
        MainActivity.logMessage("Options.setCurrentBackground(" + name + ", " + imageChanged + ")");
        BackgroundDescription background = findBackground(name);
        if (background != null) {
            if (imageChanged) {
                // Decoded on the calling thread, capped at THUMBNAIL_MAX_SIZE.
                background.m_thumbnailBitmap = decodeThumbnail(background.m_imagePath, 0);
            }
            m_currentBackground = background;
            SettingsManager.getInstance().m_backgroundName = name;
            SettingsManager.getInstance().saveSettings();
            FirebaseStorageManager.getInstance().setBackground(background);
            onChoiceChanged();
        }
    }

    /**
     * Called once GalleryImageLoadingOperation has copied the picked image to the user background
     * file: that image becomes the current background.
     */
    public void updateUserBackground() {
        // The entry is created on the first pick only; later picks reuse it with the same file
        // path.
        if (findBackground(USER_BACKGROUND_NAME) == null) {
            addUserBackground();
        }
        setCurrentBackground(USER_BACKGROUND_NAME, true);
    }

    public boolean isSkinsThumbnailsLoaded() {
        return m_skinsThumbnailsLoaded;
    }

    public boolean isBackgroundsThumbnailsLoaded() {
        return m_backgroundsThumbnailsLoaded;
    }

    public void loadSkinsThumbnailsAsync(MainView mainView) {
        // The size is read here, on the UI thread, from the laid-out carousel.
        int size = MainActivity.getInstance().getCarouselMaxSkinThumbnailSize();
        // The lock is taken inside loadSkinsThumbnails, so this thread waits while a backgrounds
        // load holds it.
        new Thread(() -> {
            loadSkinsThumbnails(size);
            // MainView is updated on the UI thread only after every thumbnail is set.
            MainActivity.getInstance().runOnUiThread(() -> mainView.onThumbnailsDownloaded(Carousel.Mode.SKINS));
        }).start();
    }

    public void loadBackgroundsThumbnailsAsync(MainView mainView) {
        new Thread(() -> {
            loadBackgroundsThumbnails();
            MainActivity.getInstance().runOnUiThread(() -> mainView.onThumbnailsDownloaded(Carousel.Mode.BACKGROUNDS));
        }).start();
    }

    public static File getUserBackgroundFile() {
        // Lives in the app's private files directory, so no storage permission is needed.
        return new File(MainActivity.getInstance().getFilesDir(), USER_BACKGROUND_FILE);
    }

    /**
     * size 0 keeps the skin images at their own size.
     */
    private synchronized void loadSkinsThumbnails(int size) {
        for (SkinDescription skin : m_skins) {
            skin.m_thumbnailBitmap = decodeThumbnail(skin.m_imagePath, size);
        }
        // The flag is set after the loop, so true means every skin has had its decode attempt; a
        // failed one leaves a null thumbnail.
        m_skinsThumbnailsLoaded = true;
    }

    private synchronized void loadBackgroundsThumbnails() {
        for (BackgroundDescription background : m_backgrounds) {
            background.m_thumbnailBitmap = decodeThumbnail(background.m_imagePath, 0);
        }
        m_backgroundsThumbnailsLoaded = true;
    }

    private void addUserBackground() {
        BackgroundDescription background = new BackgroundDescription();
        background.m_name = USER_BACKGROUND_NAME;
        // An absolute path, so decodeThumbnail reads it as a file rather than an asset.
        background.m_imagePath = getUserBackgroundFile().getAbsolutePath();
        m_backgrounds.add(background);
    }

    private SkinDescription findSkin(String name) {
        for (SkinDescription skin : m_skins) {
            // The first match wins; a null name finds nothing.
            if (skin.m_name.equals(name)) {
                return skin;
            }
        }
        return null;
    }

    private BackgroundDescription findBackground(String name) {
        for (BackgroundDescription background : m_backgrounds) {
            if (background.m_name.equals(name)) {
                return background;
            }
        }
        return null;
    }

    private void onChoiceChanged() {
        // Refreshes the buttons and menu and shows the answer that fits the new choice.
        MainActivity.getInstance().updateUnlockButtons();
        MainActivity.getInstance().updateSettingsMenu();
        GLESProxy.setAnswer(MainActivity.getSituationAnswer());
    }

    /**
     * An absolute path is a file, any other an asset. Images larger than THUMBNAIL_MAX_SIZE, or
     * than size when it is not 0, are scaled down; null when the image can't be read.
     */
    private static Bitmap decodeThumbnail(String imagePath, int size) {
        // A leading slash selects a file, as for the user background; a path such as
        // "skins/gold.png" opens an asset.
        try (InputStream stream = imagePath.startsWith("/") ?
                new FileInputStream(imagePath) : MainActivity.getAssetManager().open(imagePath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap == null) {
                return null;
            }
            int maxSize = size != 0 ? size : THUMBNAIL_MAX_SIZE;
            int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longSide > maxSize) {
                // Keeps the aspect ratio with integer division: 1024 x 768 with maxSize 512 gives
                // 512 x 384, and 1000 x 333 gives 512 x 170.
                bitmap = Bitmap.createScaledBitmap(bitmap,
                    bitmap.getWidth() * maxSize / longSide, bitmap.getHeight() * maxSize / longSide, true);
            }
            return bitmap;
        }
        catch (IOException exception) {
            MainActivity.logException(exception);
            return null;
        }
    }

    public static final String USER_BACKGROUND_NAME = "user_background";
    private static final String USER_BACKGROUND_FILE = "user_background.jpg";
    private static final String DATA_FILE = "options.txt";
    private static final int THUMBNAIL_MAX_SIZE = 512;

    private final List<SkinDescription> m_skins = new ArrayList<>();
    private final List<BackgroundDescription> m_backgrounds = new ArrayList<>();
    /**
     * Empty until a directions line is read, so getAnswerDirection then returns true for every
     * kind.
     */
    private boolean[] m_answerDirections = new boolean[0];
    private SkinDescription m_currentSkin = null;
    private BackgroundDescription m_currentBackground = null;
    private boolean m_skinsThumbnailsLoaded = false;
    private boolean m_backgroundsThumbnailsLoaded = false;
}
