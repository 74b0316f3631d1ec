/*
 * Runs a tap-the-target game on a 120 by 96 screen, with a 3 by 3 grid of holes and a score panel
 * on the right. All game state sits in this one class, and its numeric `state` field picks what
 * happens. `paint` is called once per frame. It first advances play logic, then draws whichever
 * screen the state selects. `select`, `selectPrevious` and `selectNext` handle key input and move
 * between the splash, menu, play, summary and rating screens. Every image is decoded from a slice
 * of one resource byte array, and the three high scores are kept in a record store as big-endian
 * ints.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen {
    /**
     * Used for `screenMode`, quitting through `midlet.quit()`, and opening the about and help
     * screens.
     */
    public GameCanvas canvas;
    public int anchorTopLeft = Graphics.TOP | Graphics.LEFT;
    public int anchorTopCenter = Graphics.TOP | Graphics.HCENTER;
    /**
     * `saveScores` deletes and recreates this store on each save, so the scores are always its
     * first record, which is the one `loadScores` reads.
     */
    public String storeName = "badgerdata";
    /**
     * Decoded again from `resourceData` each time a splash, menu or rating screen is painted, so
     * it only holds the most recent full-screen image.
     */
    public Image screenImage;
    public Image holeImage;
    public Image riseImage1;
    public Image riseImage2;
    public Image badgerImage;
    public Image variantImage1;
    public Image variantImage2;
    public Image avoidRiseImage1;
    public Image avoidRiseImage2;
    public Image avoidImage;
    public Image bonusRiseImage;
    public Image bonusImage;
    public Image badgerHitImage;
    public Image bonusHitImage;
    public Image avoidHitImage;
    public Image missImage;
    /**
     * Built once in the constructor. Drawn at x 84, so its 36 pixel width runs exactly to the 120
     * pixel screen edge.
     */
    public Image sidePanelImage;
    /*
     * Cell states: 0 empty, -1 empty and drawn, 1-5 badger, 6-10 badger variant,
     * 11-13 bonus, 21-25 the one not to hit, 51-53 hit animations, 60 missed hit.
     */
    public int[][] grid = null;
    /**
     * Screen selector: 0 is the first splash, 88 the second splash, 1 the menu, 2 play, 3 the
     * end-of-game summary, 4 the rating screen, and 99 a paused screen.
     */
    public int state;
    /**
     * Recomputed each play frame as successful hits minus escapes, misses and hits on the target
     * to avoid.
     */
    public int score;
    /**
     * Counts taps on empty holes; it is incremented when the miss animation (cell value 60)
     * finishes.
     */
    public int missCount;
    /**
     * Counts targets that finish their whole cycle without being tapped.
     */
    public int escapedCount;
    public int badgerHits;
    public int bonusHits;
    public int avoidHits;
    /**
     * Number of successful hits in a row. An escape, a miss or an avoid-target hit resets it to 0,
     * and `bestCombo` is updated to the larger value just before each reset.
     */
    public int combo;
    public int bestCombo;
    /**
     * In modes 0 and 1 this counts spawn attempts: attempt 3 tries a variant, attempt 8 an avoid
     * target, and 10 or more a bonus. Mode 2 replaces it with a random 0 to 19 on every frame.
     */
    public int spawnCounter;
    /**
     * Counts down once per play frame. Cells take one animation step on the frame where it equals
     * 1. In modes 0 and 1, when it drops below 1 it is refilled from the difficulty table and one
     * spawn is tried.
     */
    public int frameDelay;
    /**
     * Frame count. Mode 0 counts down from 1998, while modes 1 and 2 count up from 0. It is always
     * shown halved, so 1998 displays as 999.
     */
    public int timer;
    /**
     * Set to 1 together with `hitRow` and `hitColumn` to ask the next play frame to strike that
     * cell. `paint` clears it after applying the hit.
     */
    public int hitPending;
    public int hitColumn;
    public int hitRow;
    /**
     * A value from 0 to 5 that chooses which of the six rating images the rating screen shows.
     */
    public int rating;
    /**
     * Marks a screen whose static background still has to be drawn. Drawing code clears it, so
     * splashes and the play background are drawn once rather than every frame.
     */
    public boolean redraw = true;
    public String ratingText;
    /**
     * 0 shows the main menu list; 1 shows the high-score page.
     */
    public byte menuPage;
    /**
     * On the menu this is the highlighted entry, 0 to 6. Once a game starts it is the game type: 0
     * normal, 1 survival, 2 time attack.
     */
    public byte mode;
    public String message;
    /**
     * Number of frames each splash screen stays up unless `select` cuts it short.
     */
    public int splashTimer = 50;
    /**
     * Decides when mode 2 may spawn: reset to 8 after each spawn, and set to 0 by a hit so the
     * next frame spawns at once.
     */
    public int spawnTimer = 10;
    public int normalHighScore;
    public int survivalHighScore;
    public int timeAttackHighScore;
    /**
     * 0 tells the menu to read the stored scores on its next frame. `loadScores` sets it to 1
     * before trying, so a failed read is not retried every frame.
     */
    public byte scoresLoaded;
    /**
     * Holds every packed image. It is filled once by `loadResources`, and `loadImage` decodes
     * slices of it.
     */
    public byte[] resourceData;

    /**
     * Loads the resource bytes, decodes each game image from its slice, then builds the side panel
     * with its "Hits" and "Time" labels. If any step throws, the remaining steps are skipped and
     * the exception is swallowed, so the images after that point stay null.
     */
    public GameScreen(boolean colorDisplay, GameCanvas gameCanvas) {
        grid = null;
        redraw = true;
        splashTimer = 50;
        spawnTimer = 10;
        canvas = gameCanvas;

        try {
            // Has to run before any `loadImage` call, since every image is cut from
            // `resourceData`.
            loadResources();
            holeImage = loadImage(8128, 1267);
            riseImage1 = loadImage(10148, 183);
            riseImage2 = loadImage(10331, 183);
            badgerImage = loadImage(10514, 293);
            variantImage1 = loadImage(10807, 276);
            variantImage2 = loadImage(11083, 285);
            avoidRiseImage1 = loadImage(7421, 196);
            avoidRiseImage2 = loadImage(7617, 229);
            avoidImage = loadImage(7846, 282);
            bonusRiseImage = loadImage(6806, 286);
            bonusImage = loadImage(7092, 329);
            badgerHitImage = loadImage(6509, 297);
            bonusHitImage = loadImage(5931, 324);
            avoidHitImage = loadImage(6255, 254);
            missImage = loadImage(9955, 193);
            Image panelBackground = loadImage(11368, 1262);
            // The panel is 36 by 96. The labels at y 10 and 45 sit above the values that
            // `drawSidePanel` writes at y 26 and 61.
            sidePanelImage = Image.createImage(36, 96);
            Graphics panelGraphics = sidePanelImage.getGraphics();
            panelGraphics.drawImage(panelBackground, 0, 0, anchorTopLeft);
            drawText(panelGraphics, "Hits", 18, 10, anchorTopCenter);
            drawText(panelGraphics, "Time", 18, 45, anchorTopCenter);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the first record as twelve bytes: three big-endian ints holding the normal, survival
     * and time-attack high scores, in that order. For example, bytes 0, 0, 1, 44 give 256 + 44 =
     * 300. If the store is missing (it is opened without create) or the read fails, the scores
     * keep their earlier values.
     */
    public final void loadScores() {
        // Set before the attempt so the menu, which checks this every frame, does not retry after
        // a failure.
        scoresLoaded = 1;

        try {
            RecordStore recordStore = RecordStore.openRecordStore(storeName, false);
            byte[] record = recordStore.getRecord(1);
            // Safe to close before parsing, because `getRecord` has already returned the bytes as
            // an array.
            recordStore.closeRecordStore();
            ByteArrayInputStream input
                    = new ByteArrayInputStream(record);
            int byte0 = input.read();
            int byte1 = input.read();
            int byte2 = input.read();
            int byte3 = input.read();
            // The `& 255` keeps each byte between 0 and 255 before shifting it into place.
            normalHighScore = (byte0 & 255) << 24;
            normalHighScore += (byte1 & 255) << 16;
            normalHighScore += (byte2 & 255) << 8;
            normalHighScore += byte3 & 255;
            byte0 = input.read();
            byte1 = input.read();
            byte2 = input.read();
            byte3 = input.read();
            survivalHighScore = (byte0 & 255) << 24;
            survivalHighScore += (byte1 & 255) << 16;
            survivalHighScore += (byte2 & 255) << 8;
            survivalHighScore += byte3 & 255;
            byte0 = input.read();
            byte1 = input.read();
            byte2 = input.read();
            byte3 = input.read();
            timeAttackHighScore = (byte0 & 255) << 24;
            timeAttackHighScore += (byte1 & 255) << 16;
            timeAttackHighScore += (byte2 & 255) << 8;
            timeAttackHighScore += byte3 & 255;
            input.close();
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the whole store, then writes one fresh record, so the scores land in the record
     * `loadScores` reads. The first catch absorbs the failure when no store exists yet, for
     * example on the very first save.
     */
    public final void saveScores() {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e) {
        }

        try {
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream output
                    = new ByteArrayOutputStream();
            // `ByteArrayOutputStream.write(int)` keeps only the low 8 bits. Shifting by 24, 16, 8
            // and 0 therefore writes the int most significant byte first, matching `loadScores`;
            // 300 is written as 0, 0, 1, 44.
            output.write(normalHighScore >> 24);
            output.write(normalHighScore >> 16);
            output.write(normalHighScore >> 8);
            output.write(normalHighScore);
            output.write(survivalHighScore >> 24);
            output.write(survivalHighScore >> 16);
            output.write(survivalHighScore >> 8);
            output.write(survivalHighScore);
            output.write(timeAttackHighScore >> 24);
            output.write(timeAttackHighScore >> 16);
            output.write(timeAttackHighScore >> 8);
            output.write(timeAttackHighScore);
            output.close();
            byte[] data = output.toByteArray();
            recordStore.addRecord(data, 0, data.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Clears every per-game counter and sets up a fresh empty 3 by 3 grid. The game type is taken
     * from `mode`, not from the argument. A starting `frameDelay` of 20 gives a short pause before
     * the first spawn in modes 0 and 1.
     */
    public final void resetGame(int level) {
        hitPending = 0;

        spawnCounter = 0;
        bestCombo = 0;
        combo = 0;
        avoidHits = 0;
        bonusHits = 0;
        badgerHits = 0;
        escapedCount = 0;
        missCount = 0;
        score = 0;

        frameDelay = 20;

        if (mode == 0) {
            spawnTimer = 10;
            // 1998 frames shows as 999 on the panel and ends the game when it counts down to 0.
            timer = 1998;
        } else {
            spawnTimer = 10;
            timer = 0;
        }

        int rows = 3;
        int columns = 3;
        grid = new int[rows][columns];

        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                grid[row][column] = 0;
            }
        }

    }

    /**
     * Forces the next frame to repaint its background, and returns cells that were marked as
     * drawn-empty (-1) to plain empty (0). It does nothing before the first game, because `grid`
     * stays null until `resetGame` runs.
     */
    public final void refresh() {
        if (grid == null) {
            return;
        }

        redraw = true;
        int size = 3;

        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                if (grid[row][column] == -1) {
                    grid[row][column] = 0;
                }
            }
        }
    }

    /**
     * Runs one frame: advances play logic for the current mode, then draws the current screen. The
     * state checks are separate `if` blocks in order, so a state changed earlier in the call is
     * drawn later in the same call. For example, when the first splash ends, state 88 is drawn in
     * that same call, with `splashTimer` already down to 49. Likewise, when time runs out, the
     * play drawing is skipped and the summary is drawn at once.
     */
    public final void paint(Graphics graphics) {
        if (state == 2) {
            if (mode == 0) {
                timer--;
                spawnTimer--;
                frameDelay--;
                // Computed from counters that changed on the previous frame, so a hit shows in the
                // score one frame after its animation ends.
                score = badgerHits + bonusHits - escapedCount - missCount - avoidHits;

                if (timer <= 0) {
                    state = 3;
                }

                // The delay shrinks as the countdown runs down, which speeds up both spawning and
                // animation. At timer 1998 the half value is 999, above 850, so the delay is 10;
                // at timer 1000 it is 500, so the delay is 8. Because the refill comes when the
                // counter reaches 0, a refill of 10 gives one spawn and one animation step every
                // 10 frames.
                if (frameDelay < 1) {
                    if (timer / 2 > 850) {
                        frameDelay = 10;
                    } else if (timer / 2 > 600) {
                        frameDelay = 9;
                    } else if (timer / 2 > 400) {
                        frameDelay = 8;
                    } else if (timer / 2 > 150) {
                        frameDelay = 7;
                    } else if (timer / 2 > 50) {
                        frameDelay = 6;
                    } else if (timer / 2 >= 0) {
                        frameDelay = 5;
                    }

                    // Special targets only appear on a free cell (value 0 or below). If the random
                    // cell is busy on attempt 3 or 8, that special is skipped for this round. If
                    // it is busy on attempt 10, the counter keeps climbing (11, 12 and so on), and
                    // each later attempt tries for a bonus again until one is placed, which resets
                    // the counter to 0.
                    int row = RandomUtil.nextInt(3);
                    int column = RandomUtil.nextInt(3);
                    spawnCounter++;

                    if (spawnCounter == 3 && grid[row][column] <= 0) {
                        grid[row][column] = 6;
                    } else if (spawnCounter == 8 && grid[row][column] <= 0) {
                        grid[row][column] = 21;
                    } else if (spawnCounter >= 10 && grid[row][column] <= 0) {
                        spawnCounter = 0;
                        grid[row][column] = 11;
                    }

                    // Places an ordinary target whenever the cell is still free, meaning no
                    // special was due or none fit. A cell that has just received a special is
                    // above 0, so it is left alone.
                    if (grid[row][column] <= 0) {
                        grid[row][column] = 1;
                    }
                }
            }

            if (mode == 1) {
                timer++;
                spawnTimer--;
                frameDelay--;
                score = badgerHits + bonusHits - escapedCount - missCount - avoidHits;

                // Survival ends on the very first escape, miss or avoid-target hit.
                if ((escapedCount + missCount + avoidHits) > 0) {
                    state = 3;
                }

                if (frameDelay < 1) {
                    // Here the delay shrinks as the elapsed time grows. At half-time values of
                    // 1300 and above it stays at its floor of 4.
                    if (timer / 2 < 300) {
                        frameDelay = 10;
                    } else if (timer / 2 < 500) {
                        frameDelay = 9;
                    } else if (timer / 2 < 750) {
                        frameDelay = 8;
                    } else if (timer / 2 < 900) {
                        frameDelay = 7;
                    } else if (timer / 2 < 1100) {
                        frameDelay = 6;
                    } else if (timer / 2 < 1300) {
                        frameDelay = 5;
                    } else {
                        frameDelay = 4;
                    }

                    int row = RandomUtil.nextInt(3);
                    int column = RandomUtil.nextInt(3);
                    spawnCounter++;

                    if (spawnCounter == 3 && grid[row][column] <= 0) {
                        grid[row][column] = 6;
                    } else if (spawnCounter == 8 && grid[row][column] <= 0) {
                        grid[row][column] = 21;
                    } else if (spawnCounter >= 10 && grid[row][column] <= 0) {
                        spawnCounter = 0;
                        grid[row][column] = 11;
                    }

                    if (grid[row][column] <= 0) {
                        grid[row][column] = 1;
                    }
                }
            }

            if (mode == 2) {
                timer++;
                spawnTimer--;
                frameDelay--;
                score = badgerHits + bonusHits - escapedCount - missCount - avoidHits;
                // The cell and the random draw are taken on every frame, but they are only used on
                // frames where `spawnTimer` has run out.
                int row = RandomUtil.nextInt(3);
                int column = RandomUtil.nextInt(3);
                spawnCounter = RandomUtil.nextInt(20);

                // Time attack ends when the clock reaches 1998 (999 shown) or when the score
                // reaches 100.
                if (timer >= 1998 || score >= 100) {
                    state = 3;
                }

                if (spawnTimer <= 0) {
                    spawnTimer = 8;

                    if (grid[row][column] <= 0) {
                        // The draw runs from 0 to 19: values 0 to 9 give an ordinary target (10 in
                        // 20), 10 to 15 a variant (6 in 20), 16 to 17 a bonus (2 in 20), and 18 to
                        // 19 an avoid target (2 in 20).
                        if (spawnCounter < 10) {
                            grid[row][column] = 1;
                        } else if (spawnCounter < 16) {
                            grid[row][column] = 6;
                        } else if (spawnCounter < 18) {
                            grid[row][column] = 11;
                        } else if (spawnCounter < 20) {
                            grid[row][column] = 21;
                        }
                    }

                    // Without hits, spawns come every 8 frames. A refill to 7 then falls to 1 six
                    // frames later, giving one animation step per spawn cycle.
                    if (frameDelay <= 1) {
                        frameDelay = 7;
                    }
                }
            }
        }

        if (state == 0) {
            --splashTimer;

            // Before moving on, the menu is set to its first entry and told to reload the scores.
            if (splashTimer <= 0) {
                mode = 0;
                menuPage = 0;
                scoresLoaded = 0;
                state = 88;
                splashTimer = 50;
                redraw = true;
            } else if (redraw) {
                setClip(graphics, 0, 0, 120, 96);
                canvas.screenMode = 1;
                screenImage = loadImage(9395, 560);
                // This centres the image on the 120 by 96 screen at (60, 48).
                graphics.drawImage(screenImage, 60, 48, Graphics.HCENTER | Graphics.VCENTER);
                redraw = false;
            }
        }

        if (state == 88) {
            --splashTimer;

            if (splashTimer <= 0) {
                state = 1;
                splashTimer = 50;
                redraw = true;
            } else if (redraw) {
                setClip(graphics, 0, 0, 120, 96);
                // Fills the screen white before the second splash image goes on top.
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 120, 96);
                screenImage = loadImage(0, 437);
                graphics.drawImage(screenImage, 60, 48, Graphics.HCENTER | Graphics.VCENTER);
                redraw = false;
            }
        }

        if (state == 1) {
            // Loads the stored scores once each time the menu is entered, because `returnToMenu`
            // and the splash exit set `scoresLoaded` back to 0.
            if (scoresLoaded == 0) {
                loadScores();
            }

            canvas.screenMode = 1;
            setClip(graphics, 0, 0, 120, 96);
            // The menu is not gated by `redraw`. Its background is decoded and drawn again on
            // every frame.
            screenImage = loadImage(437, 5494);
            graphics.drawImage(screenImage, 60, 48, Graphics.HCENTER | Graphics.VCENTER);

            // `selectPrevious` and `selectNext` only step `mode` up or down. The wrap-around
            // happens here, so stepping back from 0 (giving -1) lands on 6, and stepping forward
            // from 6 (giving 7) lands on 0.
            if (mode < 0) {
                mode = 6;
            } else if (mode > 6) {
                mode = 0;
            }

            switch (menuPage) {
                case 0 -> {
                    switch (mode) {
                        case 0 -> message = "Normal Game";
                        case 1 -> message = "Survival Mode";
                        case 2 -> message = "Time Attack";
                        case 3 -> message = "Instructions";
                        case 4 -> message = "High scores";
                        case 5 -> message = "Details";
                        case 6 -> message = "Exit game";
                    }
                }
                case 1 -> { // High score Menu
                    drawText(graphics, "High Scores", 60, 10, anchorTopCenter);
                    drawText(graphics, "Normal Game: " + String.valueOf(normalHighScore), 60, 30, anchorTopCenter);
                    drawText(graphics, "Survival Mode: " + String.valueOf(survivalHighScore), 60, 47, anchorTopCenter);
                    drawText(graphics, "Time Attack: " + String.valueOf(timeAttackHighScore), 60, 64, anchorTopCenter);
                    message = "Exit";
                }
            }

            // Draws the current entry's label (or "Exit" on the score page) on the bottom line,
            // between arrow marks.
            drawText(graphics, "<< " + message + " >>", 60, 84, anchorTopCenter);
        }

        if (state == 2) {
            // Applies one queued tap. A target in the range 1 to 10 becomes 51, 11 to 20 becomes
            // 52, 21 to 29 becomes 53 (with a 50 ms vibration), and an empty cell becomes 60.
            // Cells already playing a hit or miss animation match no branch and are left as they
            // are. A tapped target leaves its cycle early, so it is never counted as escaped.
            if (hitPending == 1) {
                if (mode == 2) {
                    // In time attack a tap also makes the next frame spawn straight away.
                    spawnTimer = 0;
                }

                if (grid[hitRow][hitColumn] > 0 && grid[hitRow][hitColumn] < 11) {
                    grid[hitRow][hitColumn] = 51;
                } else if (grid[hitRow][hitColumn] >= 11 && grid[hitRow][hitColumn] < 21) {
                    grid[hitRow][hitColumn] = 52;
                } else if (grid[hitRow][hitColumn] >= 21 && grid[hitRow][hitColumn] < 30) {
                    grid[hitRow][hitColumn] = 53;
                    DeviceControl.startVibra(50, 50L);
                } else if (grid[hitRow][hitColumn] <= 0) {
                    grid[hitRow][hitColumn] = 60;
                }

                hitPending = 0;
            }

            // Clears the screen and draws the panel only when `redraw` is set. After that, each
            // frame only repaints the holes and the panel on top of it.
            if (redraw) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 120, 96);
                graphics.drawImage(sidePanelImage, 84, 0, anchorTopLeft);
                redraw = false;
            }

            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    // Cells are 28 by 32 pixels. Three columns end at x 84, where the panel
                    // starts, and three rows fill the 96 pixel height.
                    int x = column * 28;
                    int y = row * 32;
                    graphics.drawImage(holeImage, x, y, anchorTopLeft);

                    // Each cell value is one animation frame, and the cell moves to the next value
                    // only on a frame where `frameDelay` is 1. An ordinary target runs 1 to 5
                    // (rising, fully up, sinking); at a delay of 10 it stays visible for 50
                    // frames. Variants run 6 to 10 and bonuses 11 to 13, so a bonus is up for only
                    // three steps. If a target reaches its last frame untapped, it counts as
                    // escaped.
                    switch (grid[row][column]) {
                        // Marks the empty cell as drawn. Value -1 matches no case, so only the
                        // hole image is drawn for it.
                        case 0 -> grid[row][column] = -1;
                        case 1 -> {
                            graphics.drawImage(riseImage1, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                grid[row][column] = 2;
                            }
                        }
                        case 2 -> {
                            graphics.drawImage(riseImage2, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                grid[row][column] = 3;
                            }
                        }
                        case 3 -> {
                            graphics.drawImage(badgerImage, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                grid[row][column] = 4;
                            }
                        }
                        case 4 -> {
                            graphics.drawImage(riseImage2, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                grid[row][column] = 5;
                            }
                        }
                        case 5 -> {
                            graphics.drawImage(riseImage1, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                // An escape ends the current combo, so the best combo is saved
                                // before `combo` is reset.
                                if (bestCombo < combo) {
                                    bestCombo = combo;
                                }

                                combo = 0;
                                escapedCount++;
                                grid[row][column] = 0;
                            }
                        }
                        case 6 -> {
                            graphics.drawImage(riseImage2, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                grid[row][column] = 7;
                            }
                        }
                        case 7 -> {
                            graphics.drawImage(variantImage1, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                grid[row][column] = 8;
                            }
                        }
                        case 8 -> {
                            graphics.drawImage(variantImage2, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                grid[row][column] = 9;
                            }
                        }
                        case 9 -> {
                            graphics.drawImage(riseImage2, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                grid[row][column] = 10;
                            }
                        }
                        case 10 -> {
                            graphics.drawImage(riseImage1, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                if (bestCombo < combo) {
                                    bestCombo = combo;
                                }

                                combo = 0;
                                escapedCount++;
                                grid[row][column] = 0;
                            }
                        }
                        case 11 -> {
                            graphics.drawImage(bonusRiseImage, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                grid[row][column] = 12;
                            }
                        }
                        case 12 -> {
                            graphics.drawImage(bonusImage, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                grid[row][column] = 13;
                            }
                        }
                        case 13 -> {
                            graphics.drawImage(bonusRiseImage, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                if (bestCombo < combo) {
                                    bestCombo = combo;
                                }

                                combo = 0;
                                escapedCount++;
                                grid[row][column] = 0;
                            }
                        }
                        // The avoid target runs 21 to 25 and then simply empties. Letting it go
                        // changes no counter.
                        case 21 -> {
                            graphics.drawImage(avoidRiseImage1, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                grid[row][column] = 22;
                            }
                        }
                        case 22 -> {
                            graphics.drawImage(avoidRiseImage2, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                grid[row][column] = 23;
                            }
                        }
                        case 23 -> {
                            graphics.drawImage(avoidImage, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                grid[row][column] = 24;
                            }
                        }
                        case 24 -> {
                            graphics.drawImage(avoidRiseImage2, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                grid[row][column] = 25;
                            }
                        }
                        case 25 -> {
                            graphics.drawImage(avoidRiseImage1, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                grid[row][column] = 0;
                            }
                        }
                        // The hit is counted only when its animation finishes. If the game changes
                        // state before then, the play block stops running and the hit is never
                        // counted.
                        case 51 -> {
                            graphics.drawImage(badgerHitImage, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                badgerHits++;
                                combo++;
                                grid[row][column] = 0;
                            }
                        }
                        case 52 -> {
                            graphics.drawImage(bonusHitImage, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                bonusHits++;
                                combo++;
                                grid[row][column] = 0;
                            }
                        }
                        case 53 -> {
                            graphics.drawImage(avoidHitImage, x, y, anchorTopLeft);

                            // Hitting the target you should avoid ends the combo and adds to
                            // `avoidHits`, which costs a point and ends survival mode.
                            if (frameDelay == 1) {
                                if (bestCombo < combo) {
                                    bestCombo = combo;
                                }

                                combo = 0;
                                grid[row][column] = 0;
                                avoidHits++;
                            }
                        }
                        case 60 -> {
                            graphics.drawImage(missImage, x, y, anchorTopLeft);

                            if (frameDelay == 1) {
                                if (bestCombo < combo) {
                                    bestCombo = combo;
                                }

                                combo = 0;
                                missCount++;
                                grid[row][column] = 0;
                            }
                        }
                    }
                }
            }

            // Redrawn on every frame so the score and the halved timer stay current over the panel
            // background.
            drawSidePanel(graphics);
        }

        // Shows the counts for hits, bonus hits, avoid-target hits, and misses plus escapes
        // combined, each under its image. It is redrawn each frame while `select` keeps the game
        // in state 3.
        if (state == 3) {
            graphics.setColor(16195881);
            graphics.fillRect(0, 0, 120, 96);
            graphics.drawImage(badgerImage, 16, 25, anchorTopCenter);
            graphics.drawImage(bonusImage, 44, 25, anchorTopCenter);
            graphics.drawImage(avoidImage, 72, 25, anchorTopCenter);
            graphics.drawImage(missImage, 100, 25, anchorTopCenter);
            drawText(graphics, String.valueOf(badgerHits), 16, 60, anchorTopCenter);
            drawText(graphics, String.valueOf(bonusHits), 44, 60, anchorTopCenter);
            drawText(graphics, String.valueOf(avoidHits), 72, 60, anchorTopCenter);
            drawText(graphics, String.valueOf(missCount + escapedCount), 100, 60, anchorTopCenter);

            // Catches a combo that was still running when the game ended, since no reset happened
            // to save it.
            if (bestCombo < combo) {
                bestCombo = combo;
            }

            drawText(graphics, "Best combo: " + String.valueOf(bestCombo), 60, 83, anchorTopCenter);

            if (mode == 0) {
                message = "Out of time!";
            }

            if (mode == 1) {
                if (avoidHits > 0) {
                    // Survival only ends on a mistake, so if no avoid-target hit happened, the
                    // cause was an escape or a miss.
                    message = "You hit Gary!";
                } else {
                    message = "You missed!";
                }
            }

            if (mode == 2) {
                if (score >= 100) {
                    message = "You made it!";
                } else {
                    message = "Out of time!";
                }
            }

            drawText(graphics, message, 60, 10, anchorTopCenter);
        }

        // Recomputes the final score and raises the high score in memory for the game type. It is
        // written to the store only when `select` leaves this screen through `saveScores`.
        if (state == 4) {
            graphics.setColor(16195881);
            graphics.fillRect(0, 0, 120, 96);
            int total = badgerHits + bonusHits - escapedCount - missCount - avoidHits;
            int mistakes = escapedCount + missCount + avoidHits;

            message = "Total score: " + String.valueOf(total);
            ratingText = "";
            if (mode == 0) {
                if (total > normalHighScore) {
                    normalHighScore = total;
                }

                // These bands cover every value from 0 upward without overlap, so exactly one text
                // and rating is set. For example, 10 mistakes gives "Good!" and rating 2. More
                // than 3 avoid-target hits then changes only the image, to rating 5, and leaves
                // the text as it was.
                if (mistakes >= 45) {
                    ratingText = "Awful!";
                    rating = 0;
                }

                if (mistakes >= 31 && mistakes <= 44) {
                    ratingText = "Poor!";
                    rating = 0;
                }

                if (mistakes >= 19 && mistakes <= 30) {
                    ratingText = "Not too bad...";
                    rating = 1;
                }

                if (mistakes >= 13 && mistakes <= 18) {
                    ratingText = "Average...";
                    rating = 1;
                }

                if (mistakes >= 8 && mistakes <= 12) {
                    ratingText = "Good!";
                    rating = 2;
                }

                if (mistakes >= 5 && mistakes <= 7) {
                    ratingText = "Great!";
                    rating = 2;
                }

                if (mistakes >= 3 && mistakes <= 4) {
                    ratingText = "Brilliant!";
                    rating = 3;
                }

                if (mistakes >= 1 && mistakes <= 2) {
                    ratingText = "Amazing!!!";
                    rating = 3;
                }

                if (mistakes == 0) {
                    ratingText = "PERFECT!!!";
                    rating = 4;
                }

                if (avoidHits > 3) {
                    rating = 5;
                }
            }

            if (mode == 1) {
                if (total > survivalHighScore) {
                    survivalHighScore = total;
                }

                rating = 0;
                // For example, a total of 100 falls in the 70 to 149 band, giving "Good!" and
                // rating 2. Any avoid-target hit switches to the rating 5 image.
                if (total < 40) {
                    ratingText = "Rubbish!";
                    rating = 0;
                } else if (total < 70) {
                    ratingText = "Reasonable...";
                    rating = 1;
                } else if (total < 150) {
                    ratingText = "Good!";
                    rating = 2;
                } else if (total < 300) {
                    ratingText = "GREAT!!!";
                    rating = 3;
                } else {
                    ratingText = "AMAZING!!!";
                    rating = 4;
                }

                if (avoidHits > 0) {
                    rating = 5;
                }
            }

            if (mode == 2) {
                // The stored value is 999 minus the finishing time, so faster runs score higher.
                // Finishing at timer 600 shows a time of 300 and stores 699. A run that runs out
                // the clock at 1998 stores 0.
                if (999 - timer / 2 > timeAttackHighScore) {
                    timeAttackHighScore = 999 - timer / 2;
                }

                // The game only stops at timer 1998 if the score did not reach 100 first. A
                // half-time below 999 therefore means the player reached the score target.
                if (timer / 2 < 999) {
                    if (mistakes >= 31) {
                        ratingText = "Awful!";
                        rating = 0;
                    } else if (mistakes >= 13) {
                        ratingText = "Not too bad...";
                        rating = 1;
                    } else if (mistakes >= 5) {
                        ratingText = "Good!";
                        rating = 2;
                    } else if (mistakes >= 1) {
                        ratingText = "Brilliant!";
                        rating = 3;
                    } else if (mistakes == 0) {
                        ratingText = "PERFECT!!!";
                        rating = 4;
                    }

                    if (avoidHits > 3) {
                        rating = 5;
                    }

                    message = "Your time: " + String.valueOf(timer / 2);
                } else {
                    message = "Out of time!";
                    rating = 0;
                }
            }

            // Picks one of the six rating images by `rating`. Each is a separate slice of the
            // resource array.
            switch (rating) {
                case 0 -> screenImage = loadImage(12630, 3650);
                case 1 -> screenImage = loadImage(16280, 3312);
                case 2 -> screenImage = loadImage(19592, 3238);
                case 3 -> screenImage = loadImage(22830, 3762);
                case 4 -> screenImage = loadImage(26592, 4072);
                case 5 -> screenImage = loadImage(30664, 3967);
            }

            // The image is anchored top-centre, and the message and rating text are drawn over its
            // top and bottom lines.
            graphics.drawImage(screenImage, 60, 0, anchorTopCenter);
            drawText(graphics, message, 60, 10, anchorTopCenter);
            drawText(graphics, ratingText, 60, 84, anchorTopCenter);
        }

        if (state == 99) {
            setClip(graphics, 0, 0, 120, 96);
            graphics.setColor(16195881);
            graphics.fillRect(0, 0, 120, 96);
            // Fills the screen and writes a single label; nothing else of the game is drawn in
            // this state.
            drawText(graphics, "Paused", 60, 48, anchorTopCenter);
        }

    }

    /**
     * Draws the panel background again, then writes the score and the halved timer under their
     * labels. The x position of 103 sits near the middle of the panel, which spans 84 to 120.
     */
    public final void drawSidePanel(Graphics graphics) {
        graphics.drawImage(sidePanelImage, 84, 0, anchorTopLeft);
        drawText(graphics, String.valueOf(score), 103, 26, anchorTopCenter);
        drawText(graphics, String.valueOf(timer / 2), 103, 61, anchorTopCenter);
    }

    /**
     * Acts only on the menu. On the main list it moves the highlight back one entry, with the wrap
     * handled in `paint`. On the score page it behaves like `select`, which returns to the main
     * list.
     */
    public final void selectPrevious() {
        if (state == 1) {
            if (menuPage == 0) {
                mode--;
            } else {
                select();
            }
        }

    }

    /**
     * Same as `selectPrevious`, but it moves the highlight forward.
     */
    public final void selectNext() {
        if (state == 1) {
            if (menuPage == 0) {
                mode++;
            } else {
                select();
            }
        }

    }

    /**
     * The confirm key for every screen. On a splash it sets the timer to 0, so the next `paint`
     * moves on. On the menu it either runs the chosen entry or leaves the score page. From the
     * summary it goes to the rating screen, and from the rating screen it saves the scores and
     * returns to the menu.
     */
    public final void select() {
        if (state == 0 || state == 88) {
            splashTimer = 0;
        }

        if (state == 1) {
            switch (menuPage) {
                case 0 -> {
                    switch (mode) {
                        case 6 -> canvas.midlet.quit();
                        case 5 -> {
                            // Resets the highlight to the first entry before opening another
                            // screen.
                            mode = 0;
                            canvas.showAbout();
                        }
                        case 4 -> menuPage = 1;
                        case 3 -> {
                            mode = 0;
                            canvas.showHelp();
                        }
                        case 0, 1, 2 -> {
                            // Setting `redraw` makes the first play frame clear the screen and
                            // draw the side panel. `mode` keeps the chosen entry (0, 1 or 2),
                            // which then serves as the game type.
                            redraw = true;
                            state = 2;
                            resetGame(1);
                        }
                    }
                }
                case 1 -> {
                    mode = 0;
                    menuPage = 0;
                }
            }
        } else if (state == 3) {
            state = 4;
        } else if (state == 4) {
            // Saves before `returnToMenu` sets `scoresLoaded` to 0, so the menu reads back the
            // scores that were just written.
            saveScores();
            returnToMenu();
        }

    }

    /**
     * Writes `text` twice in a bold small proportional font: a black copy, then a white copy one
     * pixel left and one pixel up, which makes a drop shadow. Both are offset from `y` minus half
     * the font height. For example, with a 12 pixel font and y 10, the black copy starts at 7 and
     * the white at 6. Returns the text's pixel width.
     */
    public final int drawText(Graphics graphics, String text, int x, int y, int anchor) {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(font);
        int height = font.getHeight();
        int width = font.stringWidth(text);
        int top = y - height / 2;
        // Dark shadow first, then the white text on top
        graphics.setColor(0);
        graphics.drawString(text, x, top + 3, anchor);
        graphics.setColor(16777215);
        graphics.drawString(text, x - 1, top + 2, anchor);
        return width;
    }

    /**
     * Puts the game back on the menu's first entry and main page, and forces the stored scores to
     * be read again on the next frame.
     */
    public final void returnToMenu() {
        mode = 0;
        menuPage = 0;
        scoresLoaded = 0;
        canvas.screenMode = 1;
        state = 1;
    }

    public final void setClip(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    /**
     * Decodes the image stored in `resourceData` from `offset` for `length` bytes. For example,
     * (8128, 1267) uses bytes 8128 through 9394. `loadResources` has to run first.
     */
    public final Image loadImage(int offset, int length) {
        return Image.createImage(resourceData, offset, length);
    }

    /**
     * Reads the "/d" resource into a fixed 34631-byte buffer, and does nothing if it is already
     * loaded. The last slice used, 30664 plus 3967, ends exactly at 34631. If the stream is
     * shorter, `readFully` throws and the exception is swallowed, leaving the unread part of the
     * buffer as zeros.
     */
    public final void loadResources() {
        if (resourceData == null) {
            try (InputStream input = this.getClass().getResourceAsStream("/d")) {
                resourceData = new byte[34631];
                new DataInputStream(input).readFully(resourceData);
            } catch (Exception e) {
            }
        }

    }

}
