import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one sound at a time on a single Player. A sound index selects directly from resourcePaths
 * and mimeIndexes; of soundIds only the length is used.
 */
public final class MidiSoundPlayer {

    private static final String[] MIME_TYPES = new String[]{"audio/midi", "audio/x-wav"};
    //resource file names, mime type indexes and sound ids of the loaded configuration
    private String[] resourcePaths;
    private byte[] mimeIndexes;
    private byte[] soundIds;

    //Player object to play the sound resources
    private Player[] players;

    //count of the players
    private int playerCount = 1;

    //range of 0-100, 0 mute
    private int[] volumes = new int[1];

    //the current sound index that is currently running from the following array variable
    private int[] currentSound;

    //master control of the midi player system
    private boolean enabled = true;

    //only true when the configuration has been loaded through the load function
    //cant play anything
    private boolean loaded = false;

    //the constructor of the class, always uses a single player
    public MidiSoundPlayer(int playerCount) {
        // The argument is ignored. Every array has exactly one slot, so index 0 is the only
        // player.
        this.playerCount = 1;
        this.volumes = new int[1];
        this.players = new Player[1];
        this.currentSound = new int[1];

//initialize all the player variable
        /**
         * you can set different sound volume by initialize different volume level below
         */
        volumes[0] = 100;
        currentSound[0] = -1;
    }

    //just want a function to return the player when it work on particular resource file name and the
    //mimetype index
    private Player createPlayer(Player player, String resourcePath, int mimeTypeIndex) {
        // Any failure, such as a missing resource or an unsupported type, yields null, and play
        // then returns false.
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(resourcePath), MIME_TYPES[mimeTypeIndex]);
        } catch (Throwable e) {
            if (player != null) {
                player.close();
            }
            player = null;
        }
        return player;
    }

    //replace the configuration of the sound resources and how to map to the unique id of a sound,
    //releasing the player of a previous configuration
    public final boolean load(final String[] resourcePaths, final byte[] mimeIndexes, final byte[] soundIds) {
        // If the sound currently playing has an index within the old configuration, its player is
        // closed before the new arrays replace it. Always returns true.
        if (this.loaded) {
            for (int i = 0; i < this.soundIds.length; i++) {
                if (this.currentSound[0] == i) {
                    this.currentSound[0] = -1;
                    // destroy
                    releasePlayer(0);
                }
            }

            this.soundIds = null;
            this.loaded = false;
        }

        this.soundIds = soundIds;
        this.resourcePaths = resourcePaths;
        this.mimeIndexes = mimeIndexes;
        this.loaded = true;
        return true;
    }

    //play the sound with the given loop count, returns false if the player could not be started
    public final boolean play(final int soundIndex, final int loopCount) {
        // When music is off, muted, disabled or not loaded, play reports success without playing.
        // False means only that the player could not be created or started.
        if (!GameCanvas.musicOn) {
            return true;
        }
        if (this.enabled && this.loaded) {
            if (volumes[0] == 0) {
                return true;
            }

            // Asking for the same sound again reuses its player. It is stopped first because a
            // started Player does not accept setLoopCount. A player that closed itself at the end
            // of its media, as MicroEmulator's do, cannot start again and is made anew.
            if (this.currentSound[0] != soundIndex || this.players[0].getState() == Player.CLOSED) {
                // destroy player
                releasePlayer(0);
                this.players[0] = createPlayer(this.players[0], resourcePaths[soundIndex], mimeIndexes[soundIndex]);
            } else {
                try {
                    this.players[0].stop();
                } catch (Throwable e) {
                }
            }

            if (this.players[0] == null) {
                return false;
            }

            // -1 loops forever and 1 plays once; Player rejects 0.
            this.players[0].setLoopCount(loopCount);
            try {
                VolumeControl vcs;
                // Not every device offers a VolumeControl. Without it the sound plays at the
                // device level.
                if ((vcs = (VolumeControl) this.players[0].getControl("VolumeControl")) != null) {
                    vcs.setLevel(volumes[0]);
                }

                this.players[0].start();
            } catch (final Throwable e) {
                // Clearing the index makes the next play of this sound create a fresh player.
                this.currentSound[0] = -1;
                return false;
            }

            this.currentSound[0] = soundIndex;
            return true;
        }
        return true;
    }

    //master control of the function by iterate from 0 to playerCount which is easier to release all if
    //needed
    public final void stopAll() {
        for (int v = 0; v < this.playerCount; v++) {
            releasePlayer(v);
        }
    }

    //stop and close the player
    private void releasePlayer(int playerIndex) {
        if (this.players[playerIndex] == null) {
            return;
        }
        try {
            int playerState;
            // stop is only issued in states where the player may be running. Any error is ignored
            // so close still runs and the slot is freed.
            if ((playerState = this.players[playerIndex].getState()) == Player.STARTED || playerState == Player.PREFETCHED) {
                this.players[playerIndex].stop();
            }
        } catch (final Throwable e) {
        }
        this.players[playerIndex].close();
        this.players[playerIndex] = null;
        this.currentSound[playerIndex] = -1;
    }
}
