/*
 * Runs the game's front-end menus: the main menu, friendly setup, the league season, options,
 * help, practice, save and load, and a closing promotion screen. Each screen is an integer state
 * held in currentChoice. showScreen builds that state's widgets, tick polls them once per frame
 * and decides the next state, and changeState first tears down the current state (writing option
 * values back to fields), then records previousChoice and calls showScreen. Multi-step flows keep
 * their own step counters and re-enter their state, borrowing team picker state 5, which returns
 * to pendingChoice with pickedTeam set, or -1 on cancel.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Its fields persist across enter and leave, so step counters, remembered menu rows and settings
 * survive a trip to the match screen and back.
 */
public final class MainScreen extends Screen {
    /**
     * Set once enter has done the global one-time setup: league data, shade tables, physics,
     * animation and AI tables.
     */
    private boolean initialized = false;
    private TextPanel titleLabel;
    private SoftKey leftSoftKey;
    private SoftKey rightSoftKey;
    private TextPanel optionsPanel;
    /**
     * Widgets created for the current state only. clearWidgets disposes and forgets them all, and
     * updateWidgets polls each one per frame.
     */
    private Vector ownedWidgets = new Vector();
    /**
     * Text width of optionsPanel, fixed by layoutListPanel and reused when widgetChanged wraps the
     * control scheme description.
     */
    private int panelWidth;
    /**
     * Index into gameData.teams of the current opponent; showResult also uses it to pick the
     * opponent's icon frame.
     */
    private int opponentIndex;
    private Hand opponent;
    /**
     * Option value 0 or 1. At construction a stored 1 toggles music while it is enabled, so the
     * saved choice applies before the options screen is ever opened.
     */
    int soundSetting = 0;
    /**
     * Option index 0..9, shown as "1".."10". Music volume is (volume + 1) * 10, so the default 5
     * gives 60.
     */
    private int volume = 5;
    /**
     * Menu currently on screen. showDialog and picker state 5 replace it, and closeDialog disposes
     * it and sets it to null.
     */
    private Context dialog;
    /**
     * Control scheme option, 0 or 1. It picks which help text and which popup layout (3 +
     * controlScheme) the pre-match tutorial shows.
     */
    private int controlScheme = 0;
    /**
     * Main menu row restored when state 0 has to rebuild its dialog, so the cursor returns to the
     * entry last used.
     */
    private int mainMenuRow = 0;
    /**
     * Chooses what result states 14 and 16 show: 0 builds the result screen, and 1 moves straight
     * on (state 14 to the two-choice confirm, state 16 to the main menu).
     */
    public int subState;
    /**
     * Statistics of the finished match, home side first. League recording and buildStatTable both
     * read these in that order.
     */
    public MatchStats homeStats;
    public MatchStats awayStats;
    /**
     * Friendly flow progress: 0 loads data and opens the picker for the player's team, 1 opens it
     * again for the opponent, 2 builds the friendly menu, 3 only redraws it.
     */
    private int friendlyStep;
    private int friendlyMenuRow;
    /**
     * State that practice returns to, both on cancel and, through afterState, after the practice
     * match.
     */
    private int returnState;
    private int practiceStep;
    /**
     * Result of picker state 5: the chosen team's row index, or -1 when the left soft key
     * cancelled.
     */
    private int pickedTeam;
    /**
     * Heading that state 5 puts first in the picker dialog.
     */
    private String titleText;
    /**
     * Team already chosen in this flow. The picker marks it and starts the cursor on the following
     * team; -1 means none.
     */
    private int markedTeam;
    /**
     * League flow progress: 0 loads the league and opens the picker, 1 shows the intro panel, 2
     * builds the league menu, 3 redraws it, 4 shows the resume panel after a load.
     */
    private int leagueStep;
    private int leagueMenuRow;
    private League league;
    /**
     * Schedule screen sub-mode: 0 lists all rounds, 1 lists the fixtures of scheduleRound.
     */
    private int slotAction;
    private int scheduleRound;
    /**
     * State that the last-results screen 11 returns to, and that its error box returns to when no
     * round has been played.
     */
    private int backState;
    /**
     * Vertical position shared by the formation editor and the roster drawing, so both line up
     * when the formation changes.
     */
    private int dialogY;
    String preMatchTitle;
    /**
     * Whether the stage row of the pre-match options can be edited. A friendly sets it true and a
     * league match false, so league stages come from rollStage.
     */
    private boolean showStage;
    int viewMode = 0;
    private int stage;
    /**
     * Index into matchLengths. The default 2 selects 7.
     */
    private int matchLengthIndex = 2;
    /**
     * The five match length values. The selected one is passed to configureMatch for a full match.
     */
    private static int[] matchLengths = new int[] {3, 5, 7, 10, 15};
    /**
     * Page of the pre-match help: 0 is the first page, 1 the second. The next right key press
     * after page 1 starts the match.
     */
    private int tutorialStep;
    /**
     * State passed to saveState when leaving for the match, such as 14 for a league result, 16 for
     * a friendly result or returnState after practice.
     */
    private int afterState;
    /**
     * Match kind for tutorial state 13: 0 for a full match, 1 for practice.
     */
    private int selectMode;
    private String statsTitle;
    /**
     * Guards league.recordResult. State 14 is re-entered when returning from the stats or results
     * screens, and the flag stops the result and round advance from being applied twice.
     */
    private boolean confirmed;
    private int resultMenuRow;
    /**
     * End-of-season flow: 0 shows the summary panel, 1 shows a two-option menu whose last choice
     * is kept in infoChoice.
     */
    private int infoStep;
    private int infoChoice;
    /**
     * Row set used by confirm state 19: 0 offers three choices (save, leave, back to the league
     * menu), 1 offers only the first two.
     */
    private int confirmChoice;
    /**
     * State that message box 26 returns to when dismissed.
     */
    private int returnTo;
    /**
     * The next four fields size message box 26 and the text inset inside it. showError fills them
     * in before switching state.
     */
    private int boxWidth;
    private int boxHeight;
    private int boxInset;
    private int boxInsetY;
    /**
     * Font and wrapped lines shown in message box 26; cleared when that state is left.
     */
    private Object[] dialogData;

    // Picks a random stage, weighted towards the first one.
    private void rollStage() {
        // With random(14) indexing this table, stage 0 has nine of the fourteen entries, stages 1
        // and 2 have two each, and stage 3 has one.
        stage = (new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 2, 2, 3 })[random(14)];
    }

    /**
     * Reads the five stored settings in the same order that saveSettings writes them, then applies
     * sound and volume to the music player if one exists.
     */
    public MainScreen() throws IOException {
        DataInputStream stream = null;

        try {
            // A null stream means no stored settings, so the field defaults stay.
            if ((stream = openStream("settings")) != null) {
                soundSetting = stream.readInt();
                volume = stream.readInt();
                controlScheme = stream.readInt();
                viewMode = stream.readInt();
                matchLengthIndex = stream.readInt();
            }
        } catch (Exception e) {
        } finally {
            if (stream != null) {
                stream.close();
            }

        }

        if (GameMidlet.music != null) {
            if (soundSetting == 1 && GameMidlet.music.enabled) {
                GameMidlet.music.toggle();
            }

            // Volume index 0..9 maps to 10..100, for example 5 to 60.
            GameMidlet.music.setVolume((volume + 1) * 10);
        }

    }

    /**
     * The write order must match the constructor's reads exactly, or values load into the wrong
     * fields.
     */
    public final void saveSettings(DataOutputStream out) throws IOException {
        out.writeInt(soundSetting);
        out.writeInt(volume);
        out.writeInt(controlScheme);
        out.writeInt(viewMode);
        out.writeInt(matchLengthIndex);
    }

    /**
     * Builds the screen for stateIndex after storing it in currentChoice. Flow states often hand
     * off by calling changeState and returning early, which skips the closing dirty flag and
     * collection, since the nested showScreen call already did them.
     */
    private void showScreen(int stateIndex) {
        System.gc();
        currentChoice = stateIndex;
        screenSwitch:
        switch (currentChoice) {
            // Main menu. Resetting gameData and dropping opponent and league discards any friendly
            // or season in progress. An existing dialog, for example after returning from options
            // or help, is kept with its cursor and only redrawn.
            case 0:
                releaseData();
                gameData.reset();
                opponent = null;
                league = null;
                drawBackground(true);
                if (dialog == null) {
                    // The empty string entry sits between the play options and the settings
                    // entries in the item list. tick maps the values update returns, 0 to 8, to
                    // friendly, league, load, practice, exit, options, two help pages and the
                    // promotion box.
                    showDialog(new Object[]{lookupText(36), lookupText(0), lookupText(38), lookupText(39), lookupText(40), "", lookupText(1), lookupText(2), lookupText(42), lookupText(35)}, new byte[0]);
                    dialog.activate();
                    dialog.select(mainMenuRow);
                }

                dialog.refresh();
                break;
            case 1:
                try {
                    switch (friendlyStep) {
                        case 0:
                            // Data loads inside beginLoad and endLoad with the dirty flag cleared,
                            // so nothing is drawn half-loaded.
                            engine.dirty = false;
                            engine.beginLoad();
                            loadSave("");
                            engine.endLoad();
                            markedTeam = -1;
                            titleText = lookupText(61);
                            // Makes picker state 5 return to this friendly state once a team is
                            // chosen.
                            pendingChoice = currentChoice;
                            ++friendlyStep;
                            changeState(5);
                            return;
                        case 1:
                            // A cancelled first pick abandons the friendly and returns to the main
                            // menu.
                            if (pickedTeam == -1) {
                                changeState(0);
                                return;
                            } else {
                                ++friendlyStep;
                                // Keeps the player's team marked in the second picker, so the
                                // opponent is picked next to it.
                                markedTeam = pickedTeam;
                                selectTeam(pickedTeam);
                                // A friendly is always played as the home side; showResult and
                                // configureMatch both branch on this.
                                gameData.side = 0;
                                titleText = lookupText(62);
                                pendingChoice = currentChoice;
                                changeState(5);
                                return;
                            }
                        // pickedTeam still holds the opponent when the flow returns here after a
                        // match, so the menu is rebuilt against the same team.
                        case 2:
                            if (pickedTeam == -1) {
                                changeState(0);
                                break;
                            }
                            selectOpponent(pickedTeam);
                            showDialog(new Object[]{lookupText(0), new Object[]{lookupText(44), lookupText(46), lookupText(4)}, lookupText(45), lookupText(1)}, new byte[0]);
                            setLeftKey(10);
                            dialog.select(friendlyMenuRow);
                            dialog.refresh();
                            ++friendlyStep;
                            // A labelled break reaches the final dirty flag and collection; a
                            // plain break only leaves the inner switch and hits the return below.
                            break screenSwitch;
                        // The friendly menu dialog survives tactics, formation and options
                        // screens, so returning only needs a redraw and a fresh left key.
                        case 3:
                            dialog.refresh();
                            setLeftKey(10);
                            break screenSwitch;
                        default:
                            break screenSwitch;
                    }
                    // Reached only after a plain break from the inner switch, where changeState
                    // has already built and drawn the next screen.
                    return;
                } catch (Exception e) {
                    break;
                }
            // Options box with three rows: sound (two values), volume (ten values) and control
            // scheme (two values). The current fields seed it, and changeState reads it back when
            // the state is left.
            case 2:
                drawBox(14, 48, 211, 240, lookupText(1));
                formationPanel = new OptionList(this, new String[]{lookupText(101), lookupText(104), lookupText(12)}, new String[][]{{lookupText(102), lookupText(103)}, {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"}, {lookupText(13), lookupText(14)}}, loadImage(14), 70);
                formationPanel.style = 1;
                formationPanel.setValue(0, soundSetting);
                formationPanel.setValue(1, volume);
                formationPanel.setValue(2, controlScheme);
                // boxY was just set by drawBox through setBounds, so the list sits 51 pixels below
                // the box top.
                formationPanel.setPosition(120, boxY + 51, 17);
                formationPanel.activate();
                addWidget(formationPanel);
                // Needs the list's height, so it must follow the list's creation. It sizes the
                // description panel under the list.
                layoutListPanel();
                addWidget(optionsPanel);
                setRightKey();
                break;
            // Shows help text already appended to the shared TextPanel builder by tick, titled
            // with the dialog entry that led here.
            case 3:
                showPanelForState(TextPanel.build());
                setRightKey();
                break;
            case 4:
                TextPanel.appendWrapped(getPopupLayout(0), 170);
                showPanelForState(TextPanel.build());
                setRightKey();
                break;
            // Team picker. Item 0 is the heading and items 1..teamCount are team names, while ids
            // holds the plain indexes 0..teamCount-1 that update reports back.
            case 5: {
                int teamCount;
                Object[] items = new Object[(teamCount = gameData.teamCount) + 1];
                byte[] ids = new byte[teamCount];
                items[0] = titleText;

                for (byte index = 0; index < teamCount; ++index) {
                    items[index + 1] = gameData.teams[index].name;
                    ids[index] = index;
                }

                closeDialog();
                dialog = new Context(this, 5, items, ids, 0.5F, false, 1, 153, 30, titleLabel);
                // Example with 8 teams and marked team 7: the cursor starts on (7 + 1) % 8 = 0,
                // wrapping to the first team.
                if (markedTeam >= 0) {
                    dialog.mark(markedTeam);
                    dialog.select((markedTeam + 1) % teamCount);
                }

                dialog.refresh();
                setLeftKey(11);
                break;
            }
            // Squad list for swapping players. markedRow -1 means no player is held yet; tick
            // handles the two-press swap.
            case 6:
                titleLabel.setItem(1, lookupText(46));
                showTitle(gameData.playerTeam.name);
                markedRow = -1;
                createPanel();
                createTacticsList();
                dialogWindow.activate();
                dialogWindow.select(0);
                setRightKey();
                break;
            // Formation editor. widgetChanged writes each new selection into the player team and
            // redraws the roster at the same dialogY.
            case 7:
                titleLabel.setItem(1, lookupText(4));
                dialogY = 179;
                loadImages(16, 17);
                createFormation(-1, 60, dialogY, -1, 1);
                drawRoster(163, dialogY, offscreenGraphics);
                break;
            case 8:
                try {
                    // Once round equals roundCount every round has been played, so the season
                    // summary is shown instead of the league menu.
                    if (league != null && league.round == league.roundCount) {
                        if (GameMidlet.music != null) {
                            GameMidlet.music.play(3, 1);
                        }

                        infoStep = 0;
                        infoChoice = 0;
                        changeState(18);
                        return;
                    }

                    switch (leagueStep) {
                        case 0:
                            engine.dirty = false;
                            engine.beginLoad();
                            loadSave("");
                            // The league competition is loaded after the save data, and the field
                            // keeps a cast reference for the rest of the season.
                            gameData.loadCompetition("id_league.bin", "");
                            league = (League) gameData.competition;
                            engine.endLoad();
                            ++leagueStep;
                            leagueMenuRow = 0;
                            markedTeam = -1;
                            titleText = lookupText(61);
                            pendingChoice = currentChoice;
                            changeState(5);
                            return;
                        // pickedTeam -1 means the player cancelled team choice, which abandons the
                        // new season.
                        case 1:
                            if (pickedTeam == -1) {
                                changeState(0);
                                break;
                            }
                            selectTeam(pickedTeam);
                            titleLabel.setItem(1, lookupText(38));
                            TextPanel.append(wrapText(fillArg(formatText(64, league.title), gameData.playerTeam.name), font, 170));
                            TextPanel.newLine();
                            TextPanel.append(wrapText(league.description, font, 170));
                            TextPanel.newLine();
                            // The objective line uses describeObjective, so it changes with the
                            // chosen team's objective rank.
                            TextPanel.append(wrapText(formatText(65, describeObjective()), font, 170));
                            TextPanel.append(MainScreen.textFont);
                            TextPanel.newLine();
                            TextPanel.append(lookupText(69));
                            showPanel(lookupText(63), TextPanel.build());
                            // Picks the stage for the first league match now, because league
                            // pre-match options do not let the player choose it.
                            rollStage();
                            setRightKey();
                            break screenSwitch;
                        // League menu. The null root text is filled in by setupRound with the
                        // round label, so setupRound must come after showDialog.
                        case 2:
                            showDialog(
                                    new Object[]{
                                            null,
                                            new Object[]{lookupText(47), lookupText(48),
                                                    lookupText(49), lookupText(50)},
                                            new Object[]{lookupText(44), lookupText(46),
                                                    lookupText(4), lookupText(40)},
                                            lookupText(45), lookupText(1),
                                            lookupText(2)}, new byte[0]);
                            // Also finds this round's opponent and whether the player is home,
                            // which the pre-match and result screens rely on.
                            setupRound(league.round);
                            dialog.select(leagueMenuRow);
                            dialog.refresh();
                            setLeftKey(10);
                            ++leagueStep;
                            break screenSwitch;
                        case 3:
                            dialog.refresh();
                            setLeftKey(10);
                            break screenSwitch;
                        // Entry point after loading a saved season. It shows a resume panel for
                        // round + 1 (1-based) before the menu.
                        case 4:
                            leagueMenuRow = 0;
                            titleLabel.setItem(1, league.title);
                            TextPanel.append(wrapText(fillArg(fillArg(formatText(71, league.title),
                                    String.valueOf(league.round + 1)),
                                    gameData.playerTeam.name), font, 170));
                            TextPanel.newLine();
                            TextPanel.append(wrapText(league.description, font, 170));
                            TextPanel.newLine();
                            TextPanel.append(wrapText(formatText(65, describeObjective()), font, 170));
                            TextPanel.append(MainScreen.textFont);
                            TextPanel.newLine();
                            TextPanel.append(lookupText(69));
                            showPanel(lookupText(70), TextPanel.build());
                            setRightKey();
                            break screenSwitch;
                        default:
                            break screenSwitch;
                    }
                    return;
                } catch (Exception e) {
                    break;
                }
            // Schedule browser. Picking a round moves to slotAction 1 for that round, and the left
            // key steps back.
            case 9:
                switch (slotAction) {
                    case 0:
                        titleLabel.setItem(1, lookupText(48));
                        showTitle(lookupText(94));
                        createPanel();
                        dialogWindow.setTable(league.scheduleTable(), new String[]{lookupText(116), lookupText(97)}, new int[0], new int[0], ListPanel.filledArray(6, league.roundCount));
                        dialogWindow.activate();
                        dialogWindow.select(scheduleRound);
                        dialogWindow.scrollTo(scheduleRound);
                        break;
                    case 1:
                        drawBox(24, 72, 192, 192, roundLabel(scheduleRound + 1));
                        createPanel();
                        dialogWindow.setTable(league.roundTable(scheduleRound), new String[]{lookupText(95), lookupText(96)}, new int[0], new int[0], ListPanel.filledArray(6, league.matchesPerRound));
                        dialogWindow.activate();
                        // Highlights the player's own fixture in the chosen round.
                        dialogWindow.mark(league.findMatch(scheduleRound, (byte) gameData.teamIndex));
                        break;
                    default:
                        break;
                }

                setLeftKey(11);
                break;
            // Standings table. Rows get a value by position band: the top row, the next rows up to
            // 4, then up to 6, the middle, and the last three each share one value.
            case 10: {
                titleLabel.setItem(1, lookupText(49));
                showTitle(roundLabel(league.round + 1));
                int[] widths = new int[gameData.teamCount];
                ListPanel.fill(widths, 12, 0, 1);
                ListPanel.fill(widths, 10, 1, 4);
                ListPanel.fill(widths, 8, 4, 6);
                ListPanel.fill(widths, 6, 6, gameData.teamCount - 3);
                ListPanel.fill(widths, 14, gameData.teamCount - 3, gameData.teamCount);
                createPanel();
                dialogWindow.setTable(league.standingsTable(), new String[]{lookupText(117), lookupText(118), lookupText(119), lookupText(120), lookupText(121), lookupText(122), lookupText(123), lookupText(124), lookupText(125)}, new int[0], new int[0], widths);
                dialogWindow.activate();
                // rank is the player's 0-based table position, used both to mark and to scroll to
                // the player's row.
                byte rank = league.standings[gameData.teamIndex].rank;
                dialogWindow.mark(rank);
                dialogWindow.scrollTo(rank);
                setLeftKey(11);
                break;
            }
            // Results of the last round played, which is round - 1 because round already points at
            // the next round.
            case 11:
                if (league.round > 0) {
                    titleLabel.setItem(1, lookupText(50));
                    drawBox(24, 72, 192, 192, roundLabel(league.round));
                    createPanel();
                    dialogWindow.setTable(league.lastRoundTable(), new String[]{lookupText(95), null, null, lookupText(96)}, new int[0], new int[0], ListPanel.filledArray(6, league.matchesPerRound));
                    dialogWindow.activate();
                    dialogWindow.mark(league.findMatch(league.round - 1, (byte) gameData.teamIndex));
                    setLeftKey(11);
                } else {
                    // At round 0 nothing has been played, so an error box is shown that returns to
                    // backState.
                    showError(132, backState);
                }
                break;
            // Pre-match options: match length (five values), view mode (three) and stage (four).
            // The stage row is enabled only when showStage is true, and changeState reads the
            // values back.
            case 12:
                // Passing -1 scores draws the two team icons without a score.
                showResult(preMatchTitle, -1, -1, 89);
                drawBox(24, 172, 192, 115, null);
                formationPanel = new OptionList(this, new String[]{lookupText(106), lookupText(15), lookupText(105)}, new String[][]{{lookupText(111), lookupText(112), lookupText(113), lookupText(114), lookupText(115)}, {lookupText(16), lookupText(18), lookupText(17)}, {lookupText(107), lookupText(108), lookupText(109), lookupText(110)}}, loadImage(14), 96);
                formationPanel.style = 1;
                centerList();
                formationPanel.setValue(0, matchLengthIndex);
                formationPanel.setValue(1, viewMode);
                formationPanel.setValue(2, stage);
                formationPanel.items[2].enabled = showStage;
                formationPanel.activate();
                addWidget(formationPanel);
                setLeftKey(11);
                setRightKey();
                break;
            // Pre-match help, first page. A full match adds the chosen control scheme's text and
            // layout 3 + controlScheme, while practice always uses layout 3.
            case 13: {
                SpriteSet.clear();
                tutorialStep = 0;
                byte layout;
                loadImage(18);
                if (selectMode == 0) {
                    TextPanel.append(MainScreen.textFont);
                    TextPanel.append(wrapText(lookupTextRange(134, 13 + controlScheme), MainScreen.textFont, 170));
                    TextPanel.newLine();
                    layout = (byte) (3 + controlScheme);
                } else {
                    layout = 3;
                }

                TextPanel.appendWrapped(getPopupLayout(layout), 170);
                showPanel(lookupText(133), TextPanel.build());
                setRightKey();
                break;
            }
            // League result screen after a match.
            case 14:
                switch (subState) {
                    case 0:
                        // Records the result, advances the round and rolls the next stage only the
                        // first time this screen is built after a match.
                        if (!confirmed) {
                            league.recordResult(homeStats, awayStats);
                            ++league.round;
                            confirmed = true;
                            rollStage();
                        }

                        // round is already advanced, so it equals the 1-based number of the round
                        // just played: playing round 0 makes it 1 and shows "1".
                        showResult(lookupText(51) + " " + roundLabel(league.round), homeStats.score, awayStats.score, 96);
                        drawBox(24, 182, 192, 96, null);
                        formationPanel = new OptionList(this, new String[]{lookupText(99), lookupText(98)}, loadImage(14), 64);
                        formationPanel.selectedRow = resultMenuRow;
                        formationPanel.refresh();
                        centerList();
                        formationPanel.activate();
                        addWidget(formationPanel);
                        setRightKey();
                        break;
                    // Jumps to the two-choice confirm box, which offers no return to the league
                    // menu.
                    case 1:
                        confirmChoice = 1;
                        changeState(19);
                        return;
                    default:
                        break;
                }
                break;
            // Match statistics. The table has at least as many rows as the list shows, so it fills
            // the visible area.
            case 15: {
                titleLabel.setItem(1, lookupText(99));
                showTitle(statsTitle);
                createPanel();
                String[][] table = buildStatTable(dialogWindow.visibleRows);
                dialogWindow.setTable(table, new String[]{null, lookupText(95), lookupText(96)}, new int[0], new int[0], ListPanel.filledArray(6, table.length));
                dialogWindow.activate();
                dialogWindow.mark(0);
                setLeftKey(11);
                break;
            }
            // Friendly result screen: statistics or a rematch, with the right key leading back to
            // the main menu.
            case 16:
                switch (subState) {
                    case 0:
                        showResult(lookupText(51), homeStats.score, awayStats.score, 96);
                        drawBox(24, 182, 192, 96, null);
                        formationPanel = new OptionList(this, new String[]{lookupText(99), lookupText(100)}, loadImage(14), 59);
                        centerList();
                        formationPanel.activate();
                        addWidget(formationPanel);
                        setRightKey();
                        break;
                    case 1:
                        changeState(0);
                        return;
                    default:
                        break;
                }
                break;
            // End-of-season summary, then a two-option menu.
            case 18:
                titleLabel.setItem(1, lookupText(72));
                switch (infoStep) {
                    case 0: {
                        byte rank = league.standings[gameData.teamIndex].rank;
                        TextPanel.append(wrapText(fillArg(formatText(73, describeObjective()), String.valueOf(rank + 1)), font, 170));
                        TextPanel.newLine();
                        TextPanel.append(wrapText(lookupText(74), font, 170));
                        TextPanel.newLine();
                        TextPanel.append(MainScreen.textFont);
                        TextPanel.append(wrapText(lookupText(77), MainScreen.textFont, 170));
                        // objective is a 0-based target rank, so finishing at or above it picks
                        // the success heading. For example, objective 3 succeeds for ranks 0 to 3.
                        if (rank <= gameData.playerTeam.objective) {
                            showPanel(lookupText(75), TextPanel.build());
                        } else {
                            showPanel(lookupText(76), TextPanel.build());
                        }
                        break;
                    }
                    case 1:
                        drawBox(36, 96, 168, 144, lookupText(1));
                        formationPanel = new OptionList(this, new String[]{lookupText(49), lookupText(78)}, loadImage(14), 80);
                        formationPanel.style = 1;
                        formationPanel.setPosition(120, boxY + 51, 17);
                        formationPanel.selectedRow = infoChoice;
                        formationPanel.activate();
                        addWidget(formationPanel);
                        break;
                    default:
                        break;
                }

                setRightKey();
                break;
            // Confirm box centred around y 171. Its height is the text lines, plus one row per
            // choice of the list image's height, plus 16, plus a 19-pixel margin top and bottom.
            case 19: {
                BitmapFont messageFont = MainScreen.textFont;
                String[][] choices = new String[][]{{lookupText(20), lookupText(21), lookupText(22)}, {lookupText(20), lookupText(21)}};
                String[] lines = wrapTextById(19, messageFont, 140);
                int height = messageFont.measureLines(lines) + choices[confirmChoice].length * loadImage(14).getHeight() + 16 + 19 + 19;
                drawBox(36, 171 - (height >> 1), 168, height, null);
                // The message text is inset 14 pixels at the sides and 19 at the top and bottom,
                // matching the margins in the height.
                addWidget(new TextPanel(this, boxX + 14, boxY + 19, boxW - 14 - 14, boxH - 19 - 19, 17, 0, new Object[]{messageFont, lines}));
                formationPanel = new OptionList(this, -1, 0, choices[confirmChoice], loadImage(14));
                formationPanel.style = 1;
                // The options are anchored to the bottom of the box, 19 pixels above its edge.
                formationPanel.setPosition(120, boxY + boxH - formationPanel.height - 19, 17);
                formationPanel.activate();
                addWidget(formationPanel);
                break;
            }
            // Squad table for the player's team, with one row per squad member.
            case 20:
                titleLabel.setItem(1, lookupText(78));
                showTitle(gameData.playerTeam.name);
                createPanel();
                dialogWindow.setTable(league.squadTable(), new String[]{lookupText(117), lookupText(23), lookupText(24), lookupText(53), lookupText(25)}, new int[0], new int[0], ListPanel.filledArray(6, gameData.squadSize));
                dialogWindow.activate();
                dialogWindow.mark(0);
                setLeftKey(11);
                break;
            // Message box centred on a 240 by 320 screen. Shift binds looser than minus, so for
            // 180 by 124 the box is at x (240 - 180) >> 1 = 30, y (320 - 124) >> 1 = 98.
            case 26: {
                drawBox(240 - boxWidth >> 1, 320 - boxHeight >> 1, boxWidth, boxHeight, null);
                TextPanel panel;
                (panel = new TextPanel(this, boxX + boxInset, boxY + boxInsetY, boxW - boxInset - boxInset, boxH - boxInsetY - boxInsetY, 17, 0, dialogData)).enableScroll();
                addWidget(panel);
                setRightKey();
                break;
            }
            // Practice flow: load data and pick a team, then go straight to the pre-match help in
            // practice mode.
            case 27:
                try {
                    switch (practiceStep) {
                        case 0:
                            engine.dirty = false;
                            engine.beginLoad();
                            loadSave("");
                            engine.endLoad();
                            ++practiceStep;
                            markedTeam = -1;
                            titleText = lookupText(61);
                            pendingChoice = currentChoice;
                            changeState(5);
                            return;
                        // Entering from the league menu skips step 0, with pickedTeam already set
                        // to the player's own team.
                        case 1:
                            if (pickedTeam == -1) {
                                // Cancelling returns to whichever state started practice, main
                                // menu or league menu.
                                changeState(returnState);
                                return;
                            }
                            titleLabel.setItem(1, lookupText(40));
                            selectTeam(pickedTeam);
                            gameData.side = 0;
                            rollStage();
                            // The practice match returns to the state that started it.
                            afterState = returnState;
                            selectMode = 1;
                            changeState(13);
                            break;
                        default:
                            break screenSwitch;
                    }
                    return;
                } catch (Exception e) {
                    break;
                }
            // Small scrolling box with both soft keys; right continues to state 29, left returns
            // to the main menu.
            case 28: {
                drawBox(72, 96, 96, 128, null);
                TextPanel panel;
                (panel = new TextPanel(this, boxX + 2, boxY + 2, boxW - 2, boxH - 2, 17, 0, new Object[]{baseFont, wrapText("", baseFont, boxW - 2)})).enableScroll();
                addWidget(panel);
                setRightKey();
                setLeftKey(11);
                break;
            }
            // Shows a full background with two soft keys; both choices end by exiting.
            case 29:
                loadBackground("more_games");
                drawBackground(true);
                setRightKey();
                setLeftKey(10);
                break;
            default:
                break;
        }

        // Forces a redraw of everything drawn for the new state.
        engine.dirty = true;
        System.gc();
    }

    /**
     * Per-frame input handler for the current state. Every branch that changes state returns at
     * once, because changeState disposes the widgets just polled.
     */
    public final void tick() {
        switch (currentChoice) {
            case 0:
                // update reports the chosen entry's value, or a value matched by no case while
                // nothing has been chosen.
                if (dialog.active) {
                    switch (dialog.update()) {
                        case 0:
                            mainMenuRow = 0;
                            friendlyStep = 0;
                            closeDialog();
                            friendlyMenuRow = 0;
                            changeState(1);
                            return;
                        case 1:
                            leagueStep = 0;
                            mainMenuRow = 1;
                            closeDialog();
                            changeState(8);
                            return;
                        case 2:
                            // Loads the saved season from storage into gameData and resumes at
                            // leagueStep 4. A null stream or any exception falls through to error
                            // 154, which returns to the main menu.
                            try {
                                DataInputStream in;
                                if ((in = openStream("")) != null) {
                                    engine.beginLoad();
                                    loadSave("");
                                    gameData.load(in);
                                    league = (League) gameData.competition;
                                    in.close();
                                    engine.endLoad();
                                    drawTeamIcon();
                                    leagueStep = 4;
                                    mainMenuRow = 2;
                                    closeDialog();
                                    changeState(8);
                                    return;
                                }
                            } catch (Exception e) {
                                // Closes the loading phase opened above so the engine does not
                                // stay in loading mode after a failed read.
                                engine.endLoad();
                            }

                            showError(154, currentChoice);
                            return;
                        case 3:
                            mainMenuRow = 3;
                            closeDialog();
                            practiceStep = 0;
                            returnState = currentChoice;
                            changeState(27);
                            return;
                        case 4:
                            if (28 == currentChoice) {
                                changeState(29);
                                return;
                            }

                            try {
                                // Asks the platform to open an external page, ignoring any
                                // failure, then exits the MIDlet.
                                GameMidlet.instance.platformRequest("http://portal.example/gcomm1/portal/spchannel.do?url=http://games.example/wap/s.do?j=3channel");
                            } catch (Exception e) {
                            }

                            GameMidlet.instance.exit();
                            return;
                        case 5:
                            changeState(2);
                            return;
                        case 6:
                            // Appends help page 1 to the shared text builder, which state 3 then
                            // turns into its panel.
                            TextPanel.appendWrapped(getPopupLayout(1), 170);
                            changeState(3);
                            return;
                        case 7:
                            changeState(4);
                            return;
                        case 8:
                            changeState(28);
                            return;
                        default:
                            return;
                    }
                }
                break;
            case 1:
                if (dialog.active) {
                    switch (dialog.update()) {
                        case 1:
                            changeState(6);
                            return;
                        case 2:
                            changeState(7);
                            return;
                        case 3:
                            // Setting friendlyStep to 2 makes a later return to state 1 rebuild
                            // the menu against the same opponent. pendingChoice 13 sends the
                            // pre-match options on to the help pages, and afterState 16 brings the
                            // match back to the friendly result.
                            friendlyMenuRow = 1;
                            closeDialog();
                            friendlyStep = 2;
                            preMatchTitle = lookupText(0);
                            showStage = true;
                            stage = 0;
                            afterState = 16;
                            pendingChoice = 13;
                            selectMode = 0;
                            changeState(12);
                            return;
                        case 4:
                            changeState(2);
                            return;
                        default:
                            break;
                    }
                }

                // The left key leaves the friendly for the main menu.
                if (leftSoftKey.update() >= 0) {
                    closeDialog();
                    changeState(0);
                    return;
                }
                break;
            case 2:
                updateWidgets();
                // The options values are copied back into fields by changeState before the
                // previous state is shown.
                if (rightSoftKey.update() >= 0) {
                    changeState(previousChoice);
                    return;
                }
                break;
            case 3:
                updateWidgets();
                if (rightSoftKey.update() >= 0) {
                    changeState(previousChoice);
                    return;
                }
                break;
            case 4:
                updateWidgets();
                if (rightSoftKey.update() >= 0) {
                    changeState(previousChoice);
                    return;
                }
                break;
            case 5: {
                int choice;
                // A choice stores the team and returns to the flow that opened the picker. Cancel
                // stores -1 and returns to previousChoice, which is that flow state, where -1 is
                // handled.
                if (dialog.active && (choice = dialog.update()) >= 0) {
                    pickedTeam = choice;
                    changeState(pendingChoice);
                    return;
                }

                if (leftSoftKey.update() >= 0) {
                    pickedTeam = -1;
                    changeState(previousChoice);
                    return;
                }
                break;
            }
            case 6: {
                int picked;
                // First pick marks a player. The second swaps the two if their positions allow it,
                // or simply unmarks when the same row is picked again. A disallowed pair leaves
                // the first player marked.
                if ((picked = dialogWindow.update()) >= 0) {
                    if (markedRow >= 0) {
                        if (swapAllowed[gameData.playerTeam.getPlayer(markedRow).position][gameData.playerTeam.getPlayer(picked).position]) {
                            if (markedRow != picked) {
                                gameData.playerTeam.swapPlayers(markedRow, picked);
                                dialogWindow.swapRows(markedRow, picked);
                                dialogWindow.select(picked);
                            }

                            dialogWindow.unmark(markedRow);
                            markedRow = -1;
                        }
                    } else {
                        markedRow = picked;
                        dialogWindow.mark(markedRow);
                    }
                }

                if (rightSoftKey.update() >= 0) {
                    changeState(previousChoice);
                    return;
                }
                break;
            }
            case 7:
                // Any selection closes the editor; the formation was already applied by
                // widgetChanged while moving.
                if (formationPanel.update() >= 0) {
                    changeState(previousChoice);
                    return;
                }
                break;
            case 8:
                // The dialog is null while the intro or resume panel of step 1 or 4 is shown.
                if (dialog != null && dialog.active) {
                    switch (dialog.update()) {
                        case 1:
                            slotAction = 0;
                            scheduleRound = league.round;
                            changeState(9);
                            return;
                        case 2:
                            changeState(10);
                            return;
                        case 3:
                            backState = currentChoice;
                            changeState(11);
                            return;
                        case 5:
                            changeState(6);
                            return;
                        case 6:
                            changeState(7);
                            return;
                        case 7:
                            // Practice started here skips the picker by presetting practiceStep 1
                            // and the player's own team. leagueStep 2 makes the return rebuild the
                            // menu.
                            leagueMenuRow = 1;
                            closeDialog();
                            leagueStep = 2;
                            practiceStep = 1;
                            pickedTeam = gameData.teamIndex;
                            returnState = currentChoice;
                            changeState(27);
                            return;
                        case 8:
                            // Plays the league match. confirmed is cleared so the result screen
                            // records it once, the title is taken from the round label, and
                            // showStage false keeps the stage chosen by rollStage.
                            leagueMenuRow = 2;
                            closeDialog();
                            leagueStep = 2;
                            preMatchTitle = (String) titleLabel.items[1];
                            afterState = 14;
                            pendingChoice = 13;
                            confirmed = false;
                            resultMenuRow = 0;
                            selectMode = 0;
                            showStage = false;
                            changeState(12);
                            return;
                        case 9:
                            changeState(2);
                            return;
                        case 10:
                            TextPanel.appendWrapped(getPopupLayout(2), 170);
                            changeState(3);
                            return;
                        default:
                            break;
                    }
                }

                // On the intro or resume panel the right key moves on to building the league menu.
                if (leagueStep == 1 || leagueStep == 4) {
                    updateWidgets();
                    if (rightSoftKey.update() >= 0) {
                        leagueStep = 2;
                        changeState(currentChoice);
                        return;
                    }
                }

                // The left key on the league menu opens the three-choice save confirm. The null
                // check covers the panel steps, which create no left key.
                if (leftSoftKey != null && leftSoftKey.update() >= 0) {
                    closeDialog();
                    leagueStep = 2;
                    releaseLeftKey();
                    confirmChoice = 0;
                    changeState(19);
                    return;
                }
                break;
            case 9:
                switch (slotAction) {
                    case 0: {
                        int picked;
                        if ((picked = dialogWindow.update()) >= 0) {
                            // Picking a round re-enters state 9 in fixture mode for that round.
                            scheduleRound = picked;
                            ++slotAction;
                            changeState(currentChoice);
                            return;
                        }

                        if (leftSoftKey.update() >= 0) {
                            changeState(8);
                            return;
                        }
                        break;
                    }
                    case 1:
                        dialogWindow.update();
                        if (leftSoftKey.update() >= 0) {
                            // Steps back from fixtures to the round list, which re-selects
                            // scheduleRound.
                            --slotAction;
                            changeState(currentChoice);
                            return;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                dialogWindow.update();
                if (leftSoftKey.update() >= 0) {
                    changeState(previousChoice);
                    return;
                }
                break;
            case 11:
                if (dialogWindow != null) {
                    dialogWindow.update();
                }

                if (leftSoftKey.update() >= 0) {
                    changeState(backState);
                    return;
                }
                break;
            case 12:
                updateWidgets();
                // Left goes back without starting; right continues to pendingChoice, the help
                // pages.
                if (leftSoftKey.update() >= 0) {
                    changeState(previousChoice);
                    return;
                }

                if (rightSoftKey.update() >= 0) {
                    changeState(pendingChoice);
                    return;
                }
                break;
            case 13:
                updateWidgets();
                if (rightSoftKey.update() >= 0) {
                    // The first right press swaps in help page 2 in place, freeing the first
                    // page's image and loading the next, without a state change.
                    if (tutorialStep == 0) {
                        ++tutorialStep;
                        flushImage(18);
                        clearWidgets(true);
                        loadImage(19);
                        TextPanel.appendWrapped(getPopupLayout(5), 170);
                        showPanel(lookupText(133), TextPanel.build());
                        return;
                    }

                    GameScreen matchScreen;
                    (matchScreen = (GameScreen) engine.screens[4]).soundSetting = soundSetting;
                    // When the player is home the player's team goes first; otherwise the opponent
                    // is home and the two side flags are reversed. Practice is always started from
                    // the home branch.
                    if (gameData.side == 0) {
                        switch (selectMode) {
                            case 0:
                                matchScreen.configureMatch(gameData.teamIndex, opponentIndex, 0, 1, controlScheme, matchLengths[matchLengthIndex], viewMode, stage);
                                break;
                            case 1:
                                matchScreen.configurePractice(gameData.teamIndex, viewMode, stage);
                                break;
                            default:
                                break;
                        }
                    } else {
                        matchScreen.configureMatch(opponentIndex, gameData.teamIndex, 1, 0, controlScheme, matchLengths[matchLengthIndex], viewMode, stage);
                    }

                    // Hands control to the match and stores the state to come back to afterwards.
                    saveState(afterState);
                    return;
                }
                break;
            case 14:
                // 0 opens statistics and 1 the last-round results, which come back here through
                // backState. With no choice, the right key returns to the league menu.
                switch (formationPanel.update()) {
                    case 0:
                        statsTitle = lookupText(10);
                        changeState(15);
                        return;
                    case 1:
                        backState = currentChoice;
                        changeState(11);
                        return;
                    default:
                        if (rightSoftKey.update() >= 0) {
                            changeState(8);
                        }
                        return;
                }
            case 15:
                dialogWindow.update();
                if (leftSoftKey.update() >= 0) {
                    changeState(previousChoice);
                    return;
                }
                break;
            case 16:
                // 1 replays the same friendly, going straight to the help pages with the same
                // opponent and options.
                switch (formationPanel.update()) {
                    case 0:
                        statsTitle = lookupText(10);
                        changeState(15);
                        return;
                    case 1:
                        titleLabel.setItem(1, lookupText(0));
                        afterState = 16;
                        changeState(13);
                        return;
                    default:
                        if (rightSoftKey.update() >= 0) {
                            changeState(0);
                        }
                        return;
                }
            case 18:
                switch (infoStep) {
                    case 0:
                        updateWidgets();
                        if (rightSoftKey.update() >= 0) {
                            ++infoStep;
                            changeState(currentChoice);
                            return;
                        }
                        break;
                    case 1: {
                        int picked;
                        if ((picked = formationPanel.update()) >= 0) {
                            // Remembers the cursor row so the menu keeps its place when the player
                            // returns from the standings or squad screens.
                            infoChoice = formationPanel.selectedRow;
                            switch (picked) {
                                case 0:
                                    changeState(10);
                                    return;
                                case 1:
                                    changeState(20);
                                    return;
                                default:
                                    break;
                            }
                        }

                        if (rightSoftKey.update() >= 0) {
                            changeState(0);
                            return;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 19:
                // 0 saves the season and continues into case 1 on success, or shows error 155
                // returning to the main menu on failure. 1 leaves without saving, and 2 returns to
                // the league menu.
                switch (formationPanel.update()) {
                    case 0: {
                        boolean saved = false;
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        DataOutputStream out = new DataOutputStream(buffer);

                        try {
                            gameData.save(out);
                            // saved stays false if serialising or writing throws, which sends the
                            // player to the error box.
                            saved = writeRecord("", buffer.toByteArray());
                        } catch (Exception e) {
                        } finally {
                            try {
                                buffer.close();
                            } catch (Exception e) {
                            }

                            try {
                                out.close();
                            } catch (Exception e) {
                            }

                        }

                        if (!saved) {
                            showError(155, 0);
                            return;
                        }
                    }
                    // Reached both directly and after a successful save.
                    case 1:
                        changeState(0);
                        return;
                    case 2:
                        changeState(8);
                        return;
                    default:
                        return;
                }
            case 20:
                dialogWindow.update();
                if (leftSoftKey.update() >= 0) {
                    changeState(previousChoice);
                    return;
                }
                break;
            case 26:
                if (rightSoftKey.update() >= 0) {
                    changeState(returnTo);
                    return;
                }
                break;
            case 28:
                if (rightSoftKey.update() >= 0) {
                    changeState(29);
                    return;
                }
                if (leftSoftKey.update() >= 0) {
                    // Declining clears the promotion flag before returning to the main menu.
                    GameMidlet.promoPending = false;
                    changeState(0);
                    return;
                }
                break;
            case 29:
                if (rightSoftKey.update() >= 0) {
                    try {
                        GameMidlet.instance.platformRequest("http://portal.example/gcomm1/portal/spchannel.do?url=http://games.example/wap/s.do?j=3channel");
                    } catch (Exception e) {
                    }

                    GameMidlet.instance.exit();
                    return;
                }

                if (leftSoftKey.update() >= 0) {
                    GameMidlet.instance.exit();
                    return;
                }
                break;
            default:
                break;
        }

    }

    // Tears down the widgets of the current screen before showing the next one.
    private void changeState(int newState) {
        // Cases that fall through share cleanup: the picker also releases its left key, options
        // also clear widgets, statistics also dispose the panel, and result screens also dispose
        // the list.
        System.gc();
        switch (currentChoice) {
            case 5:
                closeDialog();
            case 1:
                releaseLeftKey();
                break;
            case 2:
                // Options values are read back before the list is destroyed; after this point they
                // are lost.
                soundSetting = formationPanel.getValue(0);
                volume = formationPanel.getValue(1);
                controlScheme = formationPanel.getValue(2);
                optionsPanel = null;
                destroyFormation();
            case 3:
            case 4:
                clearWidgets(true);
                releaseRightKey();
                break;
            case 6:
                destroyPanel();
                clearWidgets(true);
                releaseRightKey();
                break;
            case 7:
                // The formation editor draws directly onto the background, so the background and
                // team icon are redrawn.
                releaseImageRange(16, 17);
                destroyFormation();
                drawBackground(true);
                drawTeamIcon();
                break;
            case 8:
                clearWidgets(true);
                releaseRightKey();
                releaseLeftKey();
                destroyFormation();
                break;
            case 15:
                // The title is cleared so each visit to statistics sets it afresh.
                statsTitle = null;
            case 9:
            case 10:
            case 11:
            case 20:
                destroyPanel();
                clearWidgets(true);
                releaseLeftKey();
                break;
            case 12:
                // The stage is taken from the list only when its row was editable, so league
                // matches keep the stage chosen by rollStage.
                matchLengthIndex = formationPanel.getValue(0);
                viewMode = formationPanel.getValue(1);
                if (showStage) {
                    stage = formationPanel.getValue(2);
                }

                clearWidgets(true);
                releaseLeftKey();
                releaseRightKey();
                break;
            case 13:
                releaseImageRange(18, 19);
                clearWidgets(true);
                releaseRightKey();
                break;
            case 14:
                // Saves the result menu cursor, which state 14 restores when it is rebuilt after
                // the statistics or results screens.
                if (formationPanel != null) {
                    resultMenuRow = formationPanel.selectedRow;
                }

                destroyFormation();
                clearWidgets(true);
                releaseRightKey();
                break;
            case 16:
            case 18:
                releaseRightKey();
            case 19:
                destroyFormation();
                clearWidgets(true);
                break;
            case 26:
                clearWidgets(true);
                releaseRightKey();
                dialogData = null;
                break;
            case 28:
                clearWidgets(true);
                releaseRightKey();
                releaseLeftKey();
                break;
            case 29:
                releaseLeftKey();
                releaseRightKey();
                break;
            default:
                break;
        }

        System.gc();
        // Recorded after cleanup and before building, so the new state's back key returns here.
        // Self-transitions such as changeState(currentChoice) leave previousChoice equal to the
        // state itself.
        previousChoice = currentChoice;
        showScreen(newState);
    }

    /**
     * Reacts to a widget change for the current state: live sound and volume in options, scheme
     * descriptions, and formation updates.
     */
    public final void widgetChanged(Widget source, int event) {
        switch (currentChoice) {
            case 2: {
                // Reads the value of whichever options row the cursor is on.
                int value = formationPanel.getValue(formationPanel.selectedRow);
                switch (formationPanel.selectedRow) {
                    case 0:
                        // Event 1 applies the sound change at once, and the description panel is
                        // emptied for this row.
                        if (event == 1 && GameMidlet.music != null) {
                            GameMidlet.music.toggle();
                        }

                        if (optionsPanel != null) {
                            optionsPanel.setItem(0, null);
                            return;
                        }
                        break;
                    case 1:
                        if (event == 1 && GameMidlet.music != null) {
                            // Volume applies live, for example value 4 gives 40.
                            GameMidlet.music.setVolume((value + 1) * 10);
                        }

                        if (optionsPanel != null) {
                            optionsPanel.setItem(0, null);
                            return;
                        }
                        break;
                    case 2: {
                        // Shows the description for the chosen control scheme, wrapped to the
                        // panel width, and redraws it.
                        String text = lookupTextRange(value + 143, 145);
                        optionsPanel.setItem(0, wrapText(text, font, panelWidth));
                        optionsPanel.refresh();
                        engine.dirty = true;
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 5:
                return;
            case 7:
                // The selected row index is stored as the team's formation, and the roster is
                // redrawn to match.
                gameData.playerTeam.formation = (byte) ((OptionList) source).selectedRow;
                drawRoster(163, dialogY, offscreenGraphics);
                break;
            default:
                break;
        }

    }

    /**
     * Makes index the player's team in gameData and redraws the corner team icon.
     */
    private static void selectTeam(int index) {
        gameData.chooseTeam(index);
        drawTeamIcon();
    }

    private void selectOpponent(int team) {
        opponentIndex = team;
        opponent = gameData.teams[opponentIndex];
    }

    private static void drawTeamIcon() {
        SpriteSheet sheet;
        // Draws only when data exists, a team has been chosen (teamIndex not negative) and the
        // icon sheet is loaded.
        if (gameData != null && gameData.teamIndex >= 0 && (sheet = (SpriteSheet) SpriteResource.resources[4]) != null) {
            sheet.drawFrame(4.0F, -1.0F, gameData.teamIndex, 0, offscreenGraphics);
            engine.dirty = true;
        }
    }

    /**
     * Describes the objective rank for display. Example with 16 teams: 16 / 4 * 3 = 12, so
     * objective 0 gives text 66, objective 3 gives text 67 filled with "4", and objective 12 or
     * more gives text 68.
     */
    private static String describeObjective() {
        byte objective;
        String text;
        if ((objective = gameData.playerTeam.objective) == 0) {
            text = lookupText(66);
        } else if (objective < gameData.teamCount / 4 * 3) {
            text = formatText(67, String.valueOf(objective + 1));
        } else {
            text = lookupText(68);
        }

        return text;
    }

    /**
     * Draws both teams' icons and names for a pre-match or result header. A scoreA of -1 means no
     * score, so the icons sit wider apart and a long divider replaces the score digits.
     */
    private void showResult(String title, int scoreA, int scoreB, int top) {
        if (title != null) {
            titleLabel.setItem(1, title);
        }

        clearRegion(0, 0, 240, 320);
        SpriteSet icons;
        int halfWidth = (icons = (SpriteSet) SpriteResource.resources[5]).width >> 1;
        int halfHeight = icons.height >> 1;
        int leftX;
        int rightX;
        if (scoreA == -1) {
            leftX = 60;
            rightX = 180;
            drawDivider(offscreenGraphics, 96, top, 48, 2);
        } else {
            leftX = 56;
            rightX = 183;
            drawDivider(offscreenGraphics, 116, top, 7, 2);
            baseFont.draw(String.valueOf(scoreA), 105, top, 3, false, offscreenGraphics, 0);
            baseFont.draw(String.valueOf(scoreB), 134, top, 3, false, offscreenGraphics);
        }

        // The player's team is drawn on the right when playing away.
        if (gameData.side != 0) {
            int swap = leftX;
            leftX = rightX;
            rightX = swap;
        }

        resetClip(offscreenGraphics);
        // Icons are centred on leftX and rightX and sit 4 pixels above top, and the names start 9
        // pixels below the icons.
        int iconY = top - (halfHeight + 4);
        icons.drawIcon(leftX - halfWidth, iconY, 1.0F, gameData.teamIndex, icons.frameSprites[gameData.teamIndex], 255, offscreenGraphics);
        icons.drawIcon(rightX - halfWidth, iconY, 1.0F, opponentIndex, icons.frameSprites[opponentIndex], 255, offscreenGraphics);
        int nameY = iconY + (halfHeight + halfHeight + 9);
        baseFont.draw(gameData.playerTeam.name, leftX, nameY, 17, false, offscreenGraphics, 0);
        baseFont.draw(opponent.name, rightX, nameY, 17, false, offscreenGraphics);
    }

    /**
     * Sets the league to round and scans its fixtures for the player's match. Each fixture holds
     * home at [0] and away at [1], and whichever side matches the player's team gives the other
     * side as the opponent.
     */
    private void setupRound(int round) {
        league.round = round;

        for (int match = 0; match < league.matchesPerRound; ++match) {
            if (league.data.teams[league.fixtures[round][match][0]].index == league.data.playerTeam.index) {
                league.matchIndex = match;
                league.opponent = league.fixtures[round][match][1];
                break;
            }

            if (league.data.teams[league.fixtures[round][match][1]].index == league.data.playerTeam.index) {
                league.matchIndex = match;
                league.opponent = league.fixtures[round][match][0];
                break;
            }
        }

        selectOpponent(league.opponent);
        byte team = (byte) gameData.teamIndex;
        int matchSlot = league.findMatch(league.round, team);
        // The player is home (side 0) when listed first in their fixture, otherwise away (side 1).
        gameData.side = league.fixtures[league.round][matchSlot][0] == team ? 0 : 1;
        // Puts the 1-based round number into the league menu root, which requires the dialog to
        // exist.
        dialog.root.text = formatText(6, String.valueOf(league.round + 1));
    }

    /**
     * Expects a 1-based round number; callers add 1 to 0-based indexes.
     */
    private static String roundLabel(int round) {
        return formatText(6, String.valueOf(round));
    }

    /**
     * Opens message box 26 with a fixed 180 by 124 size. The text is wrapped to 180 - 14 - 14 =
     * 152 pixels, and dismissing it goes to state back.
     */
    private void showError(int textId, int back) {
        String text = lookupText(textId);
        boxWidth = 180;
        boxHeight = 124;
        boxInset = 14;
        boxInsetY = 16;
        dialogData = new Object[]{textFont, wrapText(text, textFont, boxWidth - boxInset - boxInset)};
        returnTo = back;
        changeState(26);
    }

    /**
     * Disposes any open menu before creating the new one.
     */
    private void showDialog(Object[] items, byte[] flags) {
        closeDialog();
        dialog = new Context(this, 6, items, flags, 0.5F, true, 0, 160, 51, titleLabel);
    }

    private void closeDialog() {
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }

    }

    /**
     * Places the description panel 16 pixels below the options list and a divider 8 pixels below
     * it, spanning the middle half of the box. Example box 211 wide: panel width 175, divider at
     * boxX + 52, 105 wide.
     */
    private void layoutListPanel() {
        panelWidth = boxW - 36;
        optionsPanel = new TextPanel(this, boxX + 18, boxY + 51 + formationPanel.height + 16, panelWidth, boxH - 51 - formationPanel.height - 32, 17, 0, new Object[]{null});
        drawDivider(offscreenGraphics, boxX + boxW * 25 / 100, boxY + 51 + formationPanel.height + 8, boxW * 50 / 100, 1);
    }

    private void centerList() {
        formationPanel.setPosition(boxX + (boxW >> 1), boxY + (boxH >> 1), 3);
    }

    /**
     * setBounds stores the box position and size in boxX, boxY, boxW and boxH, which every caller
     * then uses to place widgets inside. The title bar spans 80 percent of the width.
     */
    private void drawBox(int x, int y, int width, int height, String title) {
        super.setBounds(x, y, width, height);
        BoxPainter.draw(x, y, width, height, title, width * 80 / 100, -1207955448, 536875016, offscreenGraphics);
    }

    private void showTitle(String title) {
        drawBox(17, 48, 206, 240, title);
    }

    /**
     * Standard panel inside the full box, inset 18 at the sides, 59 from the top and 24 from the
     * bottom.
     */
    private TextPanel showPanel(String title, Object[] items) {
        showTitle(title);
        TextPanel panel = new TextPanel(this, boxX + 18, boxY + 35 + 24, boxW - 18 - 18, boxH - 35 - 24 - 24, 17, 0, items);
        addWidget(panel);
        return panel;
    }

    /**
     * Titles the panel with the current menu entry's text, so the menu dialog must still exist.
     */
    private void showPanelForState(Object[] items) {
        showPanel(dialog.root.getCurrentChild().text, items);
    }

    private void addWidget(Widget element) {
        ownedWidgets.addElement(element);
    }

    /**
     * Disposes every owned widget before forgetting them. refresh also redraws the background and
     * team icon to clear what they drew.
     */
    private void clearWidgets(boolean refresh) {
        int size = ownedWidgets.size();
        for (int index = 0; index < size; index++) {
            ((Widget) ownedWidgets.elementAt(index)).dispose();
        }

        ownedWidgets.removeAllElements();
        if (refresh) {
            drawBackground(true);
            drawTeamIcon();
        }

    }

    private void updateWidgets() {
        int size = ownedWidgets.size();
        for (int index = 0; index < size; index++) {
            ((Widget) ownedWidgets.elementAt(index)).update();
        }

    }

    private void setLeftKey(int labelIndex) {
        // The left key's label image changes by state, while the right key always uses image 12.
        leftSoftKey = new SoftKey(this, 0, loadImage(labelIndex));
    }

    private void releaseLeftKey() {
        if (leftSoftKey != null) {
            leftSoftKey.dispose();
            leftSoftKey = null;
        }

    }

    private void setRightKey() {
        rightSoftKey = new SoftKey(this, 1, loadImage(12));
    }

    private void releaseRightKey() {
        if (rightSoftKey != null) {
            rightSoftKey.dispose();
            rightSoftKey = null;
        }

    }

    /**
     * Builds the statistics table. Row 0 holds team names, row 1 scores, then up to ten event
     * rows, then nine stat rows, so rows = eventRows + 11. Example: 12 and 6 event entries give 4
     * event rows and 15 rows, with stats from row 6.
     */
    private String[][] buildStatTable(int minRows) {
        int eventRows;
        int rowCount = (eventRows = Math.min(Math.max(homeStats.events.size(), awayStats.events.size()) / 3, 10)) + 11;
        // Padded up to minRows so the table fills the visible list. Padding cells stay null.
        String[][] table = new String[Math.max(rowCount, minRows)][3];
        MatchStats[] stats = new MatchStats[]{homeStats, awayStats};
        // Columns follow home then away, so an away player's team moves to column 2.
        Hand[] teams = new Hand[]{gameData.playerTeam, opponent};
        if (gameData.side != 0) {
            teams = new Hand[]{opponent, gameData.playerTeam};
        }

        table[0][0] = lookupText(118);
        table[1][0] = lookupText(53);
        int row = eventRows + 2;
        table[row++][0] = lookupText(54);
        table[row++][0] = lookupText(55);
        table[row++][0] = lookupText(52);
        table[row++][0] = lookupText(59);
        table[row++][0] = lookupText(56);
        table[row++][0] = lookupText(60);
        table[row++][0] = lookupText(57);
        table[row++][0] = lookupText(58);
        table[row][0] = lookupText(8);

        for (int side = 0; side <= 1; ++side) {
            int column = side + 1;
            Hand team = teams[side];
            MatchStats stat = stats[side];
            table[0][column] = team.name;
            table[1][column] = String.valueOf(stat.score);
            Vector events = stat.events;
            int index = 0;
            int eventRow = 2;

            // Each event takes three entries: player index, detail value and whether the player belongs to the other side.
            while (index < events.size() && eventRow < eventRows + 2) {
                int playerIndex = ((Integer) events.elementAt(index++)).intValue();
                int detail = ((Integer) events.elementAt(index++)).intValue();
                boolean otherSide = ((Boolean) events.elementAt(index++)).booleanValue();
                Hand owner = team;
                if (otherSide) {
                    owner = teams[side ^ 1];
                }

                // Each side fills its own column up to the shared event row cap, so extra events
                // are dropped and a shorter side leaves empty cells.
                table[eventRow++][column] = BattleView.fmt_log(owner.getPlayer(playerIndex), detail, otherSide);
            }

            int statRow = eventRows + 2;
            table[statRow++][column] = stat.possession + "%";
            table[statRow++][column] = String.valueOf(stat.shots);
            table[statRow++][column] = String.valueOf(stat.shotsOnTarget);
            table[statRow++][column] = String.valueOf(stat.fouls);
            table[statRow++][column] = String.valueOf(stat.corners);
            table[statRow++][column] = String.valueOf(stat.offsides);
            table[statRow++][column] = String.valueOf(stat.yellowCards);
            table[statRow++][column] = String.valueOf(stat.redCards);
            table[statRow][column] = String.valueOf(stat.substitutions);
        }

        return table;
    }

    /**
     * Prepares the menu screen each time it becomes active. The first call also builds the global
     * game tables, then fonts, images and the title label are recreated and the current state is
     * rebuilt.
     */
    public final void enter() {
        super.enter();
        engine.dirty = false;
        engine.beginLoad();
        if (!initialized) {
            gameData = new LeagueData();
            ShadeTable.buffer = new int[128];
            ShadeTable.shift = 0;

            // Finds the smallest shift that moves 64 onto bit 0x100: 64 << 2 = 256, so shift
            // becomes 2, alphaShift 26 and unit 4.
            while ((64 << ShadeTable.shift & 0x100) == 0) {
                ++ShadeTable.shift;
            }

            ShadeTable.alphaShift = ShadeTable.shift + 24;
            ShadeTable.unit = 1 << ShadeTable.shift;
            ShadeTable.levels = new int[62][64];

            // Precomputes the fade levels used when blending.
            for (int level = 1; level < 63; ++level) {
                int offset = 63 - level;
                int levelIndex = level - 1;

                for (int value = 0; value < 64; ++value) {
                    ShadeTable.levels[levelIndex][value] = Math.max(value - offset, 0) << ShadeTable.alphaShift;
                }
            }

            BallPhysics.init();
            Animations.load(1);
            Lane.reset();
            AiTables.init();
            engine.screens[3].selectChoice(0);
            initialized = true;
        }

        loadBackground("menu");
        drawBackground(false);
        // Returning to the league menu or a result screen reloads data files before that state is
        // built.
        switch (currentChoice) {
            case 8:
            case 14:
            case 16:
                loadDataFiles();
                break;
            default:
                break;
        }

        drawTeamIcon();
        // One small system font backs all three font fields.
        BitmapFont face = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 21, 18.0F);
        baseFont = face;
        textFont = face;
        font = face;
        baseFont.charSpacing = 1;
        loadImages(10, 15);
        ListPanel.init(font.getHeight(), font.getHeight(), colorsLight, colorsDark);
        setDisplayMode(1);
        // Item 1 of the title label is the screen title that states replace with setItem.
        titleLabel = new TextPanel(this, 67, 9, 168, baseFont.getHeight(), 20, 1, new Object[]{baseFont, lookupText(36)});
        SpriteSet.load(6, "micons.bin", 1.1F);
        SpriteSet.finishLoading();
        Lane.reset();
        // Rebuilds whatever state is current, for example the result screen after a match.
        showScreen(currentChoice);
        engine.endLoad();
        if (GameMidlet.music != null) {
            GameMidlet.music.stop();
            GameMidlet.music.play(1, 0);
        }
    }

    /**
     * Releases everything the menus hold, including the static fonts and list buffer, so enter
     * must run before any state is built again.
     */
    public final void leave() {
        if (GameMidlet.music != null) {
            GameMidlet.music.stop();
        }

        super.leave();
        widgets.removeAllElements();
        if (titleLabel != null) {
            titleLabel.dispose();
            titleLabel = null;
        }

        closeDialog();
        destroyPanel();
        homeStats = null;
        awayStats = null;
        destroyFormation();
        clearWidgets(false);
        releaseLeftKey();
        releaseRightKey();
        optionsPanel = null;
        dialogData = null;
        titleText = null;
        textFont = null;
        baseFont = null;
        screenCache = null;
        SpriteResource.resources[6] = null;
        releaseImages();
        releaseImageRange(10, 19);
        ListPanel.buffer = null;
        System.gc();
        System.gc();
    }
}
