/*
 * Loads game sounds by name, caches each one in a map and plays them after a delay while sound is
 * enabled. The enabled flag comes from the "setting" preferences at construction and is written
 * back by setEnabled. getSound first tries a copy under local tmp/ named by the crypto hash of the
 * asset path, then falls back to the bundled internal file. preload warms the cache, and dispose
 * releases every cached Sound. All cache access holds the map's lock.
 */
package com.tellelor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.util.Crypto;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoundManager implements Disposable {
    /**
     * Stays true when the preference has never been stored.
     */
    private boolean enabled = true;
    /**
     * Name-to-sound cache. It is read and written only inside synchronized(sounds), because
     * getSound can also be reached from the runnable that playSound schedules.
     */
    private final Map<String, Sound> sounds = new LinkedHashMap<String, Sound>();

    public SoundManager() {
        Preferences preferences = Gdx.app.getPreferences("setting");
        if (preferences.contains("soundEnabled")) {
            enabled = preferences.getBoolean("soundEnabled");
        }
    }

    /**
     * Loads each listed name into the cache up front, so the first playSound of each one does not
     * have to read a file.
     */
    public void preload() {
        getSound("beep");
        getSound("button_click");
        getSound("card_drop");
        getSound("card_open");
        getSound("card_take");
        getSound("chip_take");
        getSound("chip_throw");
        getSound("completed");
        getSound("door_close");
        getSound("draw");
        getSound("eat_lost");
        getSound("eat_win");
        getSound("lost");
        getSound("ready");
        getSound("start_match");
        getSound("step");
        getSound("talk");
        getSound("update_level");
        getSound("win");
        getSound("chip_moving");
    }

    /**
     * The enabled check happens when the call is made, not when the delayed runnable runs. A sound
     * scheduled before setEnabled(false) therefore still plays.
     */
    public void playSound(final String name, float delay) {
        if (!enabled) return;
        GU.schedule(new Runnable() {
            @Override
            public void run() {
                getSound(name).play(1.0f);
            }
        }, delay);
    }

    /**
     * Returns null for a null name; otherwise returns the cached Sound, loading each name at most
     * once. For "beep" the path is "sound/beep.mp3" and the local lookup is "tmp/" plus its md5
     * plus ".local". A missing local file, a null crypto or any exception there falls through to
     * the internal asset.
     */
    public Sound getSound(String name) {
        if (name == null) return null;
        synchronized (sounds) {
            Sound sound = sounds.get(name);
            if (sound == null) {
                String path = "sound/" + name + ".mp3";
                String file = null;
                try {
                    Crypto crypto = GU.getCrypto();
                    if (crypto != null) {
                        // cached copy stored under the md5 of its path
                        file = crypto.md5(path.replace('\\', '/'));
                        file += ".local";
                        FileHandle f = Gdx.files.local("tmp/" + file);
                        if (f.exists()) {
                            sound = Gdx.audio.newSound(f);
                        }
                    }
                }
                catch (Exception e) {

                }
                if (sound == null) {
                    FileHandle f = Gdx.files.internal(path);
                    sound = Gdx.audio.newSound(f);
                }
                // Whichever source succeeded is cached, so later calls never re-check tmp/.
                sounds.put(name, sound);
            }
            return sound;
        }
    }

    @Override
    public void dispose() {
        // After this the map is empty, so a later getSound loads from file again rather than
        // returning a disposed Sound.
        synchronized (sounds) {
            for (Sound sound : sounds.values()) {
                sound.dispose();
            }
            sounds.clear();
        }
    }

    public void setEnabled(boolean enabled) {
        // No-op when unchanged. Otherwise the flag is written and flushed only if no value is
        // stored yet or the stored value differs.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        Preferences preferences = Gdx.app.getPreferences("setting");
        if (!preferences.contains("soundEnabled") || this.enabled != preferences.getBoolean("soundEnabled")) {
            preferences.putBoolean("soundEnabled", this.enabled);
            preferences.flush();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
