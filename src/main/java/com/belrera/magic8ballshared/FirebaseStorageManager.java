package com.belrera.magic8ballshared;

/**
 * Hands the images of the chosen skin and background to the renderer. The skins and backgrounds
 * ship with the app, so nothing is downloaded.
 */
public class FirebaseStorageManager {

    public static FirebaseStorageManager getInstance() {
        if (m_instance == null) {
            m_instance = new FirebaseStorageManager();
        }
        return m_instance;
    }

    public void setSkin(Options.SkinDescription skinDescription) {
        MainActivity.logMessage("FirebaseStorageManager.setSkin(" + skinDescription.m_name + ")");
        GLESProxy.setSkin(skinDescription.m_name, skinDescription.m_imagePath);
    }

    public void setBackground(Options.BackgroundDescription backgroundDescription) {
        MainActivity.logMessage("FirebaseStorageManager.setBackground(" + backgroundDescription.m_name + ")");
        GLESProxy.setBackground(backgroundDescription.m_name, backgroundDescription.m_imagePath);
    }

    private static FirebaseStorageManager m_instance = null;
}
