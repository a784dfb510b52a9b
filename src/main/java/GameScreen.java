/*
 * Runs a football match, or a one-team practice session, on a screen. configureMatch or
 * configurePractice must run before enter; enter builds the teams, ball, lanes, camera and view,
 * then starts the script with setAction(10, 0). tick runs once per frame: it handles the pause
 * menu and roster overlays, advances the match clock and phases, applies queued substitutions and
 * swaps, and updates the ball, lanes and camera. Events from the ball and players (onFoul,
 * onBallOut, checkOffside, checkBounds, onTargetTouched, onReleased) pass through startShot and
 * beginAction into setAction, which sets state, actionFlags and usually phaseEnd. When frame
 * reaches phaseEnd, tick either hands control back to play or moves the script to the next phase.
 * paintAll projects and draws the 3D world, then the HUD, the popup and the formation image; leave
 * releases what enter built.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Screen
{
 /**
  * The screen stored at engine.screens[3]; its subState is set when the match script ends or the
  * pause menu leaves the match.
  */
 MainScreen panel;
 private int homeTeam;
 private int awayTeam;
 private int controlScheme;
 private int homeCpu;
 private int awayCpu;
 private int matchLength;
 /**
  * Action code from the low 16 bits passed to setAction. enableInput sets it to -1, which means
  * open play; the event handlers act only in that state.
  */
 int state;
 private int stage;
 /**
  * High bits of the last action. 65536 is counted as a yellow card and 131072 as a red one; while
  * it is non-zero, tick holds back substitutions.
  */
 int actionFlags;
 private boolean interacting;
 private float rotationRate;
 /**
  * Frame at which the current scripted step ends. tick tests frame == phaseEnd for equality, so it
  * must be set to the current frame or a later one.
  */
 int phaseEnd;
 MatchState stadium;
 Track ball;
 /**
  * Two lanes in a match (home index 0, away index 1); practice has only one.
  */
 Lane[] lanes;
 /**
  * The human-controlled lane: lanes[0], unless homeCpu is non-zero.
  */
 Lane playerLane;
 /**
  * Team indices that restart after the ball goes out with codes 5 and 4; index 0 is read for code
  * 5 and index 1 for code 4. It starts at {1, 0} and flipSides exchanges the values at half time.
  */
 private int[] scoringTeam = new int[2];
 Note scorer;
 Layout world;
 Camera camera;
 float tick;
 private float timeScale;
 private float durationTicks;
 /**
  * Match minutes, recomputed from tick in advanceClock; the second-half phases add 45.
  */
 int elapsed;
 /**
  * Minute at which a stoppage-time phase ends. startShot adds one for each restart inside the
  * penalty area.
  */
 private int nextPhaseAt;
 /**
  * Script step. 0–10 form the opening sequence, 11/12 the first half and its stoppage, 13–21 half
  * time, 22/23 the second half, 24–31 full time, and 33 practice.
  */
 int phase;
 /**
  * Phase the skip key jumps to. When the kickoff step 10 or 21 finishes, phase becomes returnPhase
  * + 1.
  */
 private int returnPhase;
 private int kickoffTeam;
 BattleView battleView;
 public int soundSetting = 0;
 private boolean pauseMenuOpen;
 /**
  * Index into {0, 2, 3}: the number of leading pause-menu items that openPauseMenu disables.
  */
 private int menuMode;
 private Popup dialog;
 public static int formationY;
 private int itemCount;
 /**
  * Squad order as last committed; tryOrder compares order against it to work out swaps and
  * substitutions.
  */
 private int[] committedOrder;
 /**
  * Pending squad order as edited in the roster list. The first playerLane.count entries are on the
  * pitch.
  */
 int[] order;
 /**
  * Number of queued substitutions; pendingMoves holds two Integers (slot, committed index) for
  * each one.
  */
 int pendingCount;
 /**
  * Number of queued swaps between active slots; pendingSwaps holds two Integers for each one.
  */
 private int swapCount;
 private Vector pendingMoves;
 private Vector pendingSwaps;
 /**
  * Camera subject saved when substitutions start; resolvePending points the camera back at it.
  */
 Payload payload;
 int mode;
 /**
  * View mode picked in the pause menu; closePauseMenu applies it only if it differs from mode.
  */
 private int pendingMode;
 /**
  * Camera yaw in degrees for each view mode 0, 1 and 2.
  */
 private static final float[] baseAngles = { 45.0F, 90.0F, 0.0F };
 private Vector overlays = new Vector();
 private Target target;
 /**
  * Percent chance, by foul kind, that onFoul lets a foul go while the offender is protected. kind
  * 2 never reads it.
  */
 private static int[] noCallChance = {60, 30, 0};
 /**
  * Restart point. aimY is used as a z coordinate on the pitch.
  */
 public float aimX;
 public float aimY;
 /**
  * Low bits hold the restart kind (2, 3, or 4 for a penalty); high bits hold the card flag added
  * by startShot.
  */
 private int resultFlags;
 public Note offender;
 public Note taker;
 /**
  * Set by onSetPieceKicked; onReleased consumes it.
  */
 private boolean setPieceKicked;
 /**
  * Set when a set piece of kind 3 is taken with kick 0; read by onBallOut codes 4 and 5, and
  * cleared by onReleased and by clearSetPieceFlags.
  */
 private boolean indirectShot;
 public boolean running;
 public boolean substituting;
 public boolean armed;
 /**
  * Accumulates a weight for each stoppage; takeStoppageTime turns it into added minutes and clears
  * it.
  */
 private int stoppageWeight;
 /**
  * When non-null during open play, onBallOut restarts with action 5 for this body's team, whatever
  * the exit code.
  */
 Note heldBody;
 /**
  * Number of wall players from orientForAction, from 0 to 5.
  */
 int wallSize;
 
 /**
  * Stores the match setup for enter; phase 0 makes enter build both lanes and start the opening
  * script.
  */
 public final void configureMatch(int homeTeam, int awayTeam, int homeCpu, int awayCpu, int controlScheme, int length, int viewMode, int stage)
 {
   this.homeTeam = homeTeam;
   this.awayTeam = awayTeam;
   this.homeCpu = homeCpu;
   this.awayCpu = awayCpu;
   matchLength = length;
   mode = viewMode;
   pauseMenuOpen = false;
   this.controlScheme = controlScheme;
   this.stage = stage;
   // Player speed scales inversely with length; for example, length 90 gives 1/90 ≈ 0.0111.
   Note.speedScale = 1.0F / length;
   phase = 0;
 }
 
 /**
  * Practice setup: phase 33 makes enter build a single lane, stops tick from advancing the clock,
  * and makes setAction(10, 0) go straight to the practice kickoff.
  */
 public final void configurePractice(int team, int viewMode, int stage)
 {
   this.homeTeam = team;
   this.controlScheme = 0;
   this.homeCpu = 0;
   this.mode = viewMode;
   this.stage = stage;
   this.pauseMenuOpen = false;
   Note.speedScale = 0.5F;
   this.phase = 33;
 }
 
 /**
  * Moves to phase 24 and starts the full-time script through beginAction, which also stops the
  * clock.
  */
 public final void startFullTime()
 {
   this.phase = 24;
   beginAction(10, 0);
 }
 
 /**
  * Produces a score without playing the match. The bound for each side is (average rating − 175) /
  * 15, floored at 0, and the first team's rating is raised by 10% first. For example, rating 250
  * gives (275 − 175) / 15 = 6 for the first team and (250 − 175) / 15 = 5 for the second. Each
  * score is the larger of two draws with that bound, which pushes scores upward.
  */
 public static void simulateResult(int first, int second, MatchStats home, MatchStats away)
 {
  int i = Math.max(((gameData.teams[first].averageRating() * 110 / 100) - 175) / 15, 0);
  int j = Math.max((gameData.teams[second].averageRating() - 175) / 15, 0);
  home.score = Math.max(random(i), random(i));
  away.score = Math.max(random(j), random(j));
 }
 
 /**
  * Allocates the order arrays and swap lists with the identity order and commits it; tryOrder and
  * fillRoster depend on these being set up.
  */
 private void initOrder()
 {
   this.pendingCount = 0;
   this.swapCount = 0;
   this.pendingMoves = new Vector();
   this.pendingSwaps = new Vector();
   this.itemCount = gameData.squadSize;
   this.committedOrder = new int[this.itemCount];
   this.order = new int[this.itemCount];
   for (int i = 0; i < this.itemCount; i++) {
     this.order[i] = i;
   }
   syncOrder();
 }
 
 // Swaps two entries of the pending order and rebuilds the lists of swaps and substitutions;
 // when the substitution limit would be exceeded the swap is undone.
 private boolean tryOrder(int from, int to)
 {
   // Swaps first, then rebuilds both lists from scratch by comparing every active slot of the
   // committed order with the pending one. Only the first playerLane.count entries count as active.
   swap(this.order, from, to);
   this.pendingCount = 0;
   this.swapCount = 0;
   this.pendingMoves.removeAllElements();
   this.pendingSwaps.removeAllElements();
   outer:
   for (int i = 0; i < this.playerLane.count; i++)
   {
    if (this.committedOrder[i] != this.order[i])
     {
      // j is where this player sits in the committed order. If it is inside the active range, two
      // players on the pitch exchange slots; otherwise a bench player is coming on, which counts
      // as a substitution.
      int j;
      if ((j = indexOf(this.committedOrder, this.order[i])) < this.playerLane.count)
      {
        int k = this.pendingSwaps.size();
        // A two-way exchange shows up as (i, j) and later as (j, i); the reversed pair is skipped
        // so the exchange is queued once.
        for (int m = 0; m < k; m += 2)
        {
          if ((((Integer)this.pendingSwaps.elementAt(m)).intValue() == j) && (((Integer)this.pendingSwaps.elementAt(m + 1)).intValue() == i)) {
            continue outer;
          }
        }
        this.swapCount += 1;
        this.pendingSwaps.addElement(new Integer(i));
        this.pendingSwaps.addElement(new Integer(j));
        continue;
      }
      // The limit is three substitutions per match, minus those already made. For example, with 2
      // made, a second pending move triggers the undo.
      if (this.pendingCount >= 3 - this.playerLane.stats.substitutions)
      {
        // Calling tryOrder again with the same arguments swaps the entries back and rebuilds the
        // lists for the restored order. Returning false tells the roster handler to leave its rows
        // unchanged.
        tryOrder(from, to);
        return false;
      }
      this.pendingCount += 1;
      this.pendingMoves.addElement(new Integer(i));
      this.pendingMoves.addElement(new Integer(j));
     }
   }
   return true;
 }
 
  /**
   * Moves the entry at index to the end, shifts the later ones down by one, and commits the
   * result. For example, order {0,1,2,3} with index 1 becomes {0,2,3,1}. Shrinking itemCount puts
   * the moved entry outside the range the roster list accepts.
   */
  public final void rotateToEnd(int index)
  {
    int i = this.order.length;
     int j = this.order[index];
     
     System.arraycopy(this.order, index + 1, this.order, index, i - index - 1);
     
     this.order[(i - 1)] = j;
     syncOrder();
     this.itemCount -= 1;
  }
  
  /**
   * Commits the pending order by copying order into committedOrder element by element.
   */
  private void syncOrder()
  {
   System.arraycopy(this.order, 0, this.committedOrder, 0, this.order.length);
  }
  
  /**
   * Applies queued position swaps to the lane, except swaps involving the slot of the lane's
   * aimTarget; those stay queued and are retried on a later tick.
   */
  private void applyPendingSwaps()
  {
    int i = -1;
    Note aimed;
    if ((aimed = this.playerLane.aimTarget) != null) {
      i = aimed.index;
    }
    // Starts at the last pair: (swapCount − 1) << 1 is the index of its first element. Walking
    // backwards keeps the indices of earlier pairs valid while pairs are removed.
    for (int j = this.swapCount - 1 << 1; j >= 0; j -= 2)
    {
      int k = ((Integer)this.pendingSwaps.elementAt(j)).intValue();
      int m = ((Integer)this.pendingSwaps.elementAt(j + 1)).intValue();
      if ((i != k) && (i != m))
      {
        this.playerLane.swapSlots(k, m);
        swap(this.committedOrder, k, m);
        this.swapCount -= 1;
        // Removing at the same index twice drops both halves of the pair, because the second
        // element shifts down into j.
        this.pendingSwaps.removeElementAt(j);
        this.pendingSwaps.removeElementAt(j);
      }
    }
  }
  
  /**
   * Redirects every body reference held here or in the player lane from oldBody to newBody. The
   * ball's possessor and last toucher are cleared instead of redirected.
   */
  public final void replaceBody(Note oldBody, Note newBody)
  {
    if (this.offender == oldBody) {
      this.offender = newBody;
    }
    if (this.taker == oldBody) {
      this.taker = newBody;
    }
    if (this.heldBody == oldBody) {
      this.heldBody = newBody;
    }
    if (this.playerLane.aimTarget == oldBody) {
      this.playerLane.aimTarget = newBody;
    }
    if (this.playerLane.pendingTarget == oldBody) {
      this.playerLane.pendingTarget = newBody;
    }
    if (this.scorer == oldBody) {
      this.scorer = newBody;
    }
    if (this.ball.possessor == oldBody) {
      this.ball.possessor = null;
    }
    if (this.ball.lastToucher == oldBody) {
      this.ball.lastToucher = null;
    }
    Note.invalidateAll();
  }
  
  /**
   * Each call substitutes the first queued move and removes its pair. The post-decrement tests the
   * count before lowering it. The call made when no moves remain ends the substitution: it points
   * the camera back at the saved subject, resumes the clock and finishes the lane's substitutions.
   */
  public final void resolvePending(boolean resetView)
  {
   if (this.pendingCount-- > 0)
   {
     int i = ((Integer)this.pendingMoves.elementAt(0)).intValue();
     this.pendingMoves.removeElementAt(0);
     this.pendingMoves.removeElementAt(0);
     this.playerLane.substitute(i, resetView);
     return;
   }
   this.substituting = false;
   this.armed = false;
   this.camera.follow(this.payload);
   if (resetView) {
     resetCamera();
   }
   this.payload = null;
   resumeClock();
   this.frame -= 1;
   this.playerLane.finishSubstitutions();
   this.battleView.setMode(0);
  }
 
 /**
  * Sets the in-play camera for the current view mode: pitch −20°, yaw from baseAngles, and bounds
  * specific to each mode. Only mode 0 passes true as the last argument.
  */
 private void configureLaunch(Payload subject)
 {
   this.camera.setPitch(-20.0F);
   this.camera.setYaw(baseAngles[this.mode]);
   switch (this.mode)
   {
   case 0: 
     this.camera.configure(subject, 4242.64F, 1500.0F, 5.94F, 181.81818F, 2490.0F, 2475.0F, 2260.0F, 3775.0F, true);
     return;
   case 1: 
     this.camera.configure(subject, 4242.64F, 1500.0F, 5.94F, 181.81818F, 3304.0F, 0.0F, 2516.0F, 4016.0F, false);
     return;
   case 2: 
     this.camera.configure(subject, 4242.64F, 1500.0F, 5.94F, 181.81818F, 0.0F, 4000.0F, 2516.0F, 3500.0F, false);
     break;
   }
 }
  
   /**
    * Per-frame update. Overlays and menus are handled first, then the menu toggle; everything
    * after that runs only while the pause menu is closed.
    */
   public final void tick()
   {
    boolean redraw = false;
    int size = this.overlays.size();
    for (int i = 0; i < size; i++)
    {
     ((Widget)this.overlays.elementAt(i)).update();
    }
    engine.dirty = true;
    if (this.formationPanel != null)
    {        
     // kind 0 is the pause menu, which reports its result through update. Result 0 opens the
     // roster list, 1 the formation chooser and 3 the help text; 5 closes the menu, and 6 closes
     // it and leaves the match.
     switch (this.formationPanel.kind)
     {
      case 0: 
       switch (this.formationPanel.update())
        {
         case 0: 
         {
          clearScreen();
          flushImage(14);
          System.gc();
          ListPanel.init(GameScreen.font.getHeight(), GameScreen.font.getHeight(), colorsLight, colorsDark);
          markedRow = -1;
          this.dialogWindow = new ListPanel(this);
          fillRoster();
          // The list box is its content width plus 16 on each side, capped at 204, and is centred.
          // For example, content 150 on a 240-wide screen gives width 182 and x = (240 − 182) >> 1
          // = 29.
          int width = Math.min(this.dialogWindow.contentWidth + 16 + 16, 204);
          int x = this.screenWidth - width >> 1;
          int y = this.screenHeight - 192 >> 1;
          setBounds(x, y, width, 192);
          this.dialog = new Popup(x, y, width, 192,
                  "\u63095\u786e\u8ba4,\u6309\u5de6\u8f6f\u952e\u8fd4\u56de", (width << 3) / 10,
                  -1207955448, 536875016, 16, 51, width - 16 - 16, 125);
          this.dialogWindow.setArea(this.boxX + 16, this.boxY + 51, this.boxW - 16 - 16, this.boxH - 51 - 16);
          this.dialogWindow.activate();
          this.dialogWindow.select(0);
          break;
         }
        case 1: 
         clearScreen();
         flushImage(15);
         System.gc();
         loadImages(16, 17);
         showDialog(7);
         formationY += this.dialog.y;
         createFormation(1, 63, formationY, -5, 0);
         break;
        case 3: 
         clearScreen();
         flushImage(14);
         // If loading or wrapping the text throws, the exception is ignored and no text panel is
         // added.
         try
         {
           loadStrings(1);
           showDialog(8);
           TextPanel.appendWrapped(getPopupLayout(1), 170);
           TextPanel view = new TextPanel(this, this.boxX + 18, this.boxY + 35 + 24, this.boxW - 18 - 18, this.boxH - 35 - 24 - 24, 17, 0, TextPanel.build());
           this.overlays.addElement(view);
         }
         catch (Exception e)
         {
         }
         break;
        case 5: 
         closePauseMenu();
         break;
        case 6: 
         this.closePauseMenu();
         this.panel.subState = 1;
         this.restoreState();
         return;
       }
       break;
     case 1: 
       // kind 1 is the formation chooser; any non-negative result closes the menu.
       if (this.formationPanel.update() >= 0)
       {
         closePauseMenu();
       }
       break;
     }
     redraw = true;
    }
   
    if (this.dialogWindow != null)
    {
     int i;
     
     // A pick is accepted only when it is inside the selectable rows and no substitutions or swaps
     // are still queued, so the committed order is not edited while it is being applied.
     if (((i = this.dialogWindow.update()) >= 0) && (i < this.itemCount) && (this.pendingCount < 1) && (this.swapCount < 1))
     {
       // The first pick marks a row. The second pick swaps the two rows if swapAllowed allows their
       // positions and neither entry was sent off. Picking the marked row again clears the mark.
       if (this.markedRow >= 0)
       {
         int j = this.order[this.markedRow];
         int k = this.order[i];
         // If the two positions may not be swapped, the second pick is ignored and the first row
         // stays marked.
         if (this.swapAllowed[this.playerLane.hand.getPlayer(j).position][this.playerLane.hand.getPlayer(k).position]) {
           if (this.markedRow != i)
           {
             if (!this.playerLane.stats.isSentOff(j) && !this.playerLane.stats.isSentOff(k) && tryOrder(this.markedRow, i))
             {
               this.dialogWindow.swapRows(this.markedRow, i);
               this.dialogWindow.select(i);
               this.dialogWindow.unmark(this.markedRow);
               this.markedRow = -1;
             }
           }
           else
           {
             this.dialogWindow.unmark(this.markedRow);
             this.markedRow = -1;
           }
         }
       }
       else
       {
         this.markedRow = i;
         this.dialogWindow.mark(this.markedRow);
       }
     }
     redraw = true;
   }
  // The engine region is flushed only when a menu or the roster list was active this tick.
  if (redraw) {
     engine.flush(this.screenX, this.screenY, this.screenX + this.screenWidth, this.screenY + this.screenHeight);
   }
   // The toggle flag is cleared when read, so each press opens or closes the menu once.
   if (Device.menuToggled)
   {
     Device.menuToggled = false;
     this.pauseMenuOpen = (!this.pauseMenuOpen);
     if (this.pauseMenuOpen)
     {
       this.openPauseMenu();
     }
     else
     {
       this.closePauseMenu();
     }
   }
 
   // While the menu is open, the clock, script, ball and lanes all stay frozen.
   if (!this.pauseMenuOpen)
   {
     if (this.phase != 33) {
       advanceClock();
     }
     switch (this.phase)
     {
     case 0: 
     case 1: 
     case 14: 
     case 15: 
     case 16: 
     case 17: 
     case 18: 
     case 19: 
     case 25: 
     case 26: 
     case 27: 
     case 28: 
     case 29: 
     case 30: 
     case 31: 
       // The intro and half-time phases listed here rotate the camera and then fall through to the
       // skip check shared with the other scripted phases.
       this.camera.rotate(this.rotationRate);
     case 2: 
     case 3: 
     case 4: 
     case 5: 
     case 6: 
     case 7: 
     case 8: 
     case 9: 
     case 10: 
     case 13: 
     case 20: 
     case 21: 
     case 24: 
       // Skipping sets phaseEnd to the current frame, so the end-of-step handling below runs in
       // this same tick. For example, returnPhase 10 turns into phase 11 with a kickoff.
       if (Device.skipPressed())
       {
         this.dialog = null;
         this.phase = this.returnPhase;
         this.phaseEnd = this.frame;
       }
       break;
     case 11: 
       // First half. At 45 minutes it takes the stoppage time k, announces it, and phase 12 plays
       // on until 45 + k.
       if (this.elapsed >= 45)
       {
         int k = takeStoppageTime();
         this.nextPhaseAt = k + 45;
         this.battleView.queueMessages(new String[] { lookupText(91), formatText(92, String.valueOf(k)) }, new short[] { 1, 1 }, 1);
         this.battleView.hint = lookupText(46);
         this.phase = 12;
       }
       break;
     case 12: 
       if (this.elapsed >= this.nextPhaseAt)
       {
         this.battleView.hint = null;
         this.phase = 13;
         beginAction(10, 0);
       }
       break;
     case 22: 
       if (this.elapsed >= 90)
       {
         int k = takeStoppageTime();
         this.nextPhaseAt = k + 90;
         this.battleView.queueMessages(new String[] { lookupText(91), formatText(92, String.valueOf(k)) }, new short[] { 1, 1 }, 1);
         this.battleView.hint = lookupText(46);
         this.phase = 23;
       }
       break;
     case 23: 
       if (this.elapsed >= this.nextPhaseAt)
       {
         this.battleView.hint = null;
         startFullTime();
       }
       break;
     // Practice restarts from the kickoff set-up each time the ball comes to rest.
     case 33: 
       if (!this.ball.moving)
       {
         this.lanes[0].startPractice();
         setAction(9, 0);
       }
       break;
     }
     if (this.frame == this.phaseEnd)
     {
       this.battleView.resetPhase();
       // States 2 to 7 and 9 hand control back to play when their step ends. State 8, after a
       // goal, goes on to the kickoff for kickoffTeam. State 10 advances the script.
       switch (this.state)
       {
       case 2: 
       case 3: 
       case 4: 
       case 6: 
       case 7: 
         enableInput();
         break;
       case 5: 
         enableInput();
         // For state 5 the ball's resting point is placed on the restart point before play
         // resumes.
         this.ball.restX = this.aimX;
         this.ball.restZ = this.aimY;
         break;
       case 8: 
         setAction(9, this.kickoffTeam);
         break;
       case 9: 
         enableInput();
         break;
       case 10: 
         switch (this.phase)
         {
         case 0: 
         case 1: 
         case 2: 
         case 3: 
         case 4: 
         case 5: 
         case 6: 
         case 7: 
         case 8: 
         case 9: 
         case 13: 
         case 14: 
         case 15: 
         case 16: 
         case 17: 
         case 18: 
         case 19: 
         case 20: 
         case 24: 
         case 25: 
         case 26: 
         case 27: 
         case 28: 
         case 29: 
         case 30: 
           // Scripted steps chain together: the next phase number is set, and setAction(10, 0)
           // runs that phase's set-up and sets a new phaseEnd.
           this.phase += 1;
           setAction(this.state, 0);
           break;
         case 10: 
         case 21: 
           // Kickoff steps start a half: 10 leads to phase 11 and 21 to phase 22. tick is reset to
           // zero, so the second half adds 45 in advanceClock instead of carrying over the clock.
           this.phase = (this.returnPhase + 1);
           updateMenuMode();
           this.tick = 0.0F;
           this.battleView.clockShown = true;
           setAction(9, this.kickoffTeam);
           break;
         // The end of the full-time script returns to the main panel with subState 0.
         case 31: 
           this.panel.subState = 0;
           this.restoreState();
           return;
         }
         break;
       }
     }
     // Queued substitutions start only when armed, not already substituting, and no card action is
     // in progress. The current camera subject is saved for resolvePending to restore, and the
     // order is committed first.
     if ((this.armed) && (!this.substituting) && (this.pendingCount > 0) && (this.actionFlags == 0))
     {
       this.substituting = true;
       this.armed = false;
       pauseClock();
       this.payload = this.camera.subject;
       syncOrder();
       this.battleView.queueMessage(lookupText(95), 2, 10);
       resolvePending(false);
     }
     if (this.swapCount > 0) {
       applyPendingSwaps();
     }
     this.ball.update();
     // Fatigue is updated on every 42nd frame, and only while the clock is running.
     boolean tired = (this.frame % 42 == 0) && (this.running);

     for (int i1 = 0; i1 < this.lanes.length; i1++)
     {
       if (tired) {
         this.lanes[i1].updateFatigue();
       }
       this.lanes[i1].update();
     }
     // postUpdate runs after every lane has updated, so it sees the players' positions for this
     // frame.
     this.ball.postUpdate();

     if (this.camera.scriptState == 0)
     {
       if ((this.camera.subject instanceof Note))
       {
         this.camera.setZoom(0.8F);
       }
       else if ((this.camera.subject == this.ball) && (this.state != 10))
       {
         if ((this.state == -1) && (this.ball.possessor == null))
         {
           this.camera.recenter();
         }
         // Zoom grows toward the centre of the pitch. At (0, 0), f = 2e7 / 1.65e7 ≈ 1.21; beyond a
         // radius of about 1871, where x² + z² exceeds 3.5e6, f drops below 1 and is clamped to 1.
         float f = (2E07F - (this.ball.x * this.ball.x + this.ball.z * this.ball.z)) / 1.65E07F;
         this.camera.setZoom(f < 1.0F ? 1.0F : f);
       }
     }
     this.world.update();
   }
 }
  
 /**
  * Builds the seven-item pause menu. Item 2 offers three view modes and item 4 two sound settings;
  * their current values are preset so that widgetChanged and closePauseMenu can compare against
  * them.
  */
 private void openPauseMenu()
 {
   this.dialog = null;
   System.gc();
   loadImages(14, 15);
   pauseClock();
   showDialog(0);
   this.formationPanel = new OptionList(this, new String[] { lookupText(8), lookupText(4), lookupText(15), "帮助", "声音", lookupText(35), lookupText(36) }, new String[][] {null, null, {lookupText(16), lookupText(18), lookupText(17)}, null, {"开", "关"}, null, null }, loadImage(14));
   this.formationPanel.style = 0;
   this.formationPanel.setPosition(this.dialog.x + (this.dialog.width >> 1), this.dialog.y + 51, 17);
   this.formationPanel.setValue(4, this.soundSetting);
   this.formationPanel.setValue(2, this.mode);
   this.pendingMode = this.mode;

   // menuMode 0, 1 and 2 disable the first 0, 2 or 3 items.
   int i = new int[] { 0, 2, 3 }[this.menuMode];
   int k;
   for (k = 0; k < i; k++) {
     this.formationPanel.items[k].enabled = false;
   }
   // Item 2 is enabled in practice or while the clock runs, whatever menuMode set. Item 0 is
   // further disabled while interacting is set, which startShot does after a red card for the
   // player's team.
   this.formationPanel.items[2].enabled = ((this.phase == 33) || (this.running));
   if (this.formationPanel.items[0].enabled) {
     this.formationPanel.items[0].enabled = (!this.interacting);
   }
   // Selection starts at the first enabled item after the disabled prefix; this relies on at least
   // one later item being enabled. For example, with menuMode 1 the search starts at item 2 and
   // picks it if it is enabled, or item 3 otherwise.
   for (; !this.formationPanel.items[k].enabled; k++) {}
   this.formationPanel.selectedRow = k;
   this.formationPanel.activate();
 }
  
 /**
  * Applies a changed view mode by reconfiguring the camera on its current subject, or on the ball
  * if there is none, then frees the menu images and overlays and reloads the match text bank.
  */
 private void closePauseMenu()
 {
   if (this.pendingMode != this.mode)
   {
     this.mode = this.pendingMode;
     this.panel.viewMode = this.mode;
     if (this.camera.subject != null) {
       configureLaunch(this.camera.subject);
     } else {
       configureLaunch(this.ball);
     }
     this.camera.snap();
   }
   releaseImageRange(10, 19);
   ListPanel.buffer = null;
   System.gc();
   clearScreen();
   resumeClock();
   this.pauseMenuOpen = false;
   try
   {
     loadStrings(2);
   }
   catch (Exception e)
   {
   }
   int size = this.overlays.size();
   for (int i = 0; i < size; i++)
   {
     ((Widget)this.overlays.elementAt(i)).dispose();
   }
   this.overlays.removeAllElements();
   setDisplayMode(1);
 }
 
 /**
  * Drops the popup, panel, formation view and all widgets, then asks the runtime to collect
  * garbage.
  */
 private void clearScreen()
 {
   this.dialog = null;
   destroyPanel();
   destroyFormation();
   widgets.removeAllElements();
   System.gc();
 }
  
  /**
   * Practice (phase 33) or a missing player team uses the reduced pause menu.
   */
  private void updateMenuMode()
  {
   this.menuMode = 1;
   if ((this.playerLane != null) && (this.phase != 33)) {
     this.menuMode = 0;
   }
  }
  
  /**
   * Advances the clock only while running is set; beginAction clears running and enableInput sets
   * it again.
   */
  private void advanceClock()
  {
   if (this.running)
   {
     // elapsed is tick scaled by timeScale, so its range depends on the match length set in enter.
     tick = tick + 1.0F;
     // The cast truncates, so elapsed moves in whole steps; with timeScale 0.001 it goes up by one
     // every 1000 ticks.
     this.elapsed = ((int)(this.tick * this.timeScale));
     switch (this.phase)
     {
     case 22: 
     case 23: 
       // During the second-half phases elapsed is offset by 45 before the teams' clocks are set.
       this.elapsed += 45;
     default: 
       for (int i = 0; i < this.lanes.length; i++) {
         this.lanes[i].setClock(this.elapsed);
       }
       break;
     }
   }
 }
  
  // The low 16 bits select the action, the high bits carry the card flags.
  public final void setAction(int action, int team)
  {
   this.state = (action & 0xFFFF);
   this.actionFlags = (action & ~0xFFFF);
 
   // A card action keeps the camera on the offender and stops the clock; for states 2 and 3 this
   // also skips the default sprite and camera below.
   switch (this.actionFlags)
   {
   case 65536: 
     this.camera.follow(this.offender);
     pauseClock();
     break;
   case 131072: 
     this.camera.follow(this.offender);
     pauseClock();
     break;
   }
   switch (this.state)
   {
   // States 2 and 3 are free-kick restarts from startShot with kind 2 and kind 3. orientForAction
   // places the wall and sets the stances.
   case 2: 
     clearSetPieceFlags();
     detachTarget();
     this.battleView.setMode(0);
     orientForAction(team);
     if (this.actionFlags == 0)
     {
       this.battleView.setSprite(41, 3, 0);
       this.camera.follow(this.taker);
       return;
     }
     break;
   case 3: 
     clearSetPieceFlags();
     detachTarget();
     this.battleView.setMode(0);
     orientForAction(team);
     if (this.actionFlags == 0)
     {
       this.battleView.setSprite(41, 3, 0);
       return;
     }
     break;
   // State 4 is a penalty; startShot sets it for restarts inside the penalty area.
   case 4: 
     clearSetPieceFlags();
     detachTarget();
     this.battleView.setMode(0);
     // team ^ 1 is the other team. Each restart gives the two teams complementary stances.
     this.lanes[(team ^ 0x1)].setStance(15);
     this.lanes[team].setStance(16);
     if (this.actionFlags == 0)
     {
       this.battleView.setSprite(43, 3, 0);
       this.camera.follow(this.taker);
     }
     break;
   // States 5, 6 and 7 come from onBallOut. Each shows its own sprite and sets complementary
   // stances; none of them sets the camera here.
   case 5: 
     clearSetPieceFlags();
     detachTarget();
     this.battleView.setMode(0);
     this.battleView.setSprite(44, 3, 0);
     this.lanes[team].setStance(9);
     this.lanes[(team ^ 0x1)].setStance(2);
     return;
   case 6: 
     clearSetPieceFlags();
     detachTarget();
     this.battleView.setMode(0);
     this.battleView.setSprite(45, 3, 0);
     this.lanes[(team ^ 0x1)].setStance(3);
     this.lanes[team].setStance(10);
     return;
   case 7: 
     clearSetPieceFlags();
     detachTarget();
     this.battleView.setMode(0);
     this.battleView.setSprite(46, 3, 0);
     this.lanes[(team ^ 0x1)].setStance(4);
     this.lanes[team].setStance(11);
     return;
   // State 8 follows a goal. The side that did not score kicks off, and phaseEnd comes from the
   // length returned by the scoring team's stance; for example, 100 gives 100 × 33 / 50 = 66
   // frames.
   case 8: 
   {
     detachTarget();
     this.kickoffTeam = (team ^ 0x1);
     this.battleView.setMode(0);
     this.battleView.setSprite(47, 4, 2);
     this.stadium.startCheer();
     this.scorer = this.ball.lastToucher;
     // If the last toucher has role kind 0 and belongs to the side about to kick off, the goal is
     // credited to the previous toucher when there is one.
     if ((this.ball.previousToucher != null) && (this.scorer != null) && (this.scorer.role.kind == 0) && (this.scorer.team == this.lanes[this.kickoffTeam])) {
       this.scorer = this.ball.previousToucher;
     }
     this.lanes[this.kickoffTeam].setStance(7);
     int i = this.lanes[team].setStance(6);
     this.phaseEnd = (this.frame + i * 33 / 50);
     return;
   }
   // Kickoff set-up. The music restarts and the ball stops; the camera snaps to the in-play view.
   // In practice only the single lane's stance is set.
   case 9: 
     if (GameMidlet.music != null) {
       GameMidlet.music.stop();
     }
     if (GameMidlet.music != null) {
       GameMidlet.music.play(4, 0);
     }
     clearSetPieceFlags();
     this.ball.setVelocity(0.0F, 0.0F, 0.0F);
     configureLaunch(this.ball);
     this.resetCamera();
     Note.invalidateAll();
     if (this.phase != 33)
     {
       this.battleView.setMode(0);
       this.battleView.setSprite(37, 4, 0);
       this.lanes[team].setStance(1);
       this.lanes[(team ^ 0x1)].setStance(8);
       return;
     }
     this.lanes[team].setStance(19);
     return;
   case 10: 
    switch (this.phase)
     {
     // Opening sequence: the camera orbits the ball from a random side at ±0.379° per frame, both
     // teams line up, and the intro message lasts 46 frames.
     case 0: 
       if (GameMidlet.music != null) {
         GameMidlet.music.play(2, 0);
       }
       updateMenuMode();
       this.returnPhase = 10;
       this.kickoffTeam = 0;
       this.battleView.setMode(3);
       this.battleView.hint = null;
       this.battleView.clockShown = false;
       this.stadium.setActive(true);
       this.elapsed = 0;
       this.ball.setVelocity(0.0F, 0.0F, 0.0F);
       switch (random(2))
       {
       case 0: 
         this.camera.setYaw(10 - random(40));
         this.rotationRate = 0.37878788F;
         break;
       case 1: 
         this.camera.setYaw(162 + random(10));
         this.rotationRate = -0.37878788F;
         break;
       }
       this.camera.setPitch(-6.5F);
       this.camera.configure(this.ball, 10000.0F, 1550.0F, 5.94F, 181.81818F, 0.0F, 0.0F, 20000.0F, 20000.0F, false);
       this.camera.snap();
       this.lanes[0].setStance(17);
       this.lanes[1].setStance(17);
       this.battleView.queueMessage(lookupText(89), 1, 1);
       this.phaseEnd = (this.frame + 46);
       return;
     case 1: 
       showDialog(1);
       this.phaseEnd = (this.frame + 72);
       return;
     case 2: 
     {
       this.dialog = null;
       Payload spot;
       (spot = new Payload()).x = -3250.0F;
       this.camera.follow(spot);
       this.camera.schedule(52, new CameraShot(-13.0F, 65.0F, 6000.0F, 1300.0F, 2600.0F));
       this.lanes[0].showLineup();
       this.battleView.queueMessage(lookupText(45), 1, 1);
       this.phaseEnd = (this.frame + 79);
       return;
     }
     case 3: 
       this.lanes[1].showLineup();
       this.phaseEnd = (this.frame + 79);
       return;
     case 4: 
       this.camera.follow(this.lanes[0].players[(this.lanes[0].count - 1)]);
       this.camera.schedule(66, new CameraShot(-7.0F, 320.0F, -2200.0F, 600.0F, 3200.0F));
       this.phaseEnd = (this.frame + 66);
       return;
     case 5: 
       this.phaseEnd = (this.frame + 99);
       return;
     case 6: 
       this.dialog = null;
       this.phaseEnd = (this.frame + 19);
       return;
     case 7: 
       this.camera.follow(this.lanes[1].players[(this.lanes[1].count - 1)]);
       this.camera.schedule(79, new CameraShot(-7.0F, 220.0F, -2200.0F, 600.0F, -3200.0F));
       this.phaseEnd = (this.frame + 26);
       return;
     case 8: 
       this.phaseEnd = (this.frame + 99);
       return;
     case 9: 
     case 16: 
     case 27: 
     case 29: 
       this.dialog = null;
       this.phaseEnd = (this.frame + 26);
       return;
     // The kickoff step of the first half. It breaks out of the switch to run the shared camera
     // set-up below instead of returning.
     case 10: 
     {
       this.lanes[this.kickoffTeam].setDirection(11);
       this.lanes[(this.kickoffTeam ^ 0x1)].setDirection(12);
       short[] zone = { 32767, 32767 };
       this.lanes[0].setZone(zone);
       this.lanes[1].setZone(zone);
       break;
     }
     case 13: 
       updateMenuMode();
       this.camera.follow(this.ball);
       this.camera.recenter();
       this.returnPhase = 18;
       this.battleView.setSprite(38, 4, 0);
       this.battleView.setMode(0);
       this.battleView.queueMessage(lookupText(93), 0, 1);
       this.lanes[0].setStance(18);
       this.lanes[1].setStance(18);
       this.phaseEnd = (this.frame + 46);
       return;
     // Phase 14 queues its message and then falls through to the orbit shared with phase 25, which
     // turns at half the opening speed.
     case 14: 
       this.battleView.queueMessage(lookupText(11), 0, 1);
     case 25: 
       this.battleView.clockShown = false;
       this.stadium.setActive(true);
       this.ball.setVelocity(0.0F, 0.0F, 0.0F);
       this.camera.setPitch(-7.0F);
       switch (random(2))
       {
       case 0: 
         this.camera.setYaw(30 + random(10));
         this.rotationRate = 0.18939394F;
         break;
       case 1: 
         this.camera.setYaw(150 - random(10));
         this.rotationRate = -0.18939394F;
         break;
       }
       this.camera.configure(this.ball, 8000.0F, 1550.0F, 5.94F, 181.81818F, 0.0F, 0.0F, 20000.0F, 20000.0F, false);
       this.camera.snap();
       this.phaseEnd = (this.frame + 46);
       return;
     // Phase 15 switches the view mode and then falls through to phase 28's 99-frame wait.
     case 15: 
       this.battleView.setMode(3);
     case 28: 
       this.phaseEnd = (this.frame + 99);
       return;
     case 17: 
     case 30: 
       this.phaseEnd = (this.frame + 99);
       return;
     case 18: 
     case 31: 
       this.dialog = null;
       this.phaseEnd = (this.frame + 66);
       return;
     // Second-half intro: the elapsed time restarts at 45, the away side kicks off, and flipSides
     // exchanges ends before the directions are set.
     case 19: 
       this.returnPhase = 21;
       this.kickoffTeam = 1;
       this.battleView.setMode(3);
       this.battleView.clockShown = false;
       this.stadium.setActive(true);
       this.elapsed = 45;
       this.ball.setVelocity(0.0F, 0.0F, 0.0F);
       switch (random(2))
       {
       case 0: 
         this.camera.setYaw(50 + random(40));
         this.rotationRate = 0.37878788F;
         break;
       case 1: 
         this.camera.setYaw(160 - random(20));
         this.rotationRate = -0.37878788F;
         break;
       }
       this.camera.setPitch(-6.5F);
       this.camera.configure(this.ball, 9000.0F, 1500.0F, 5.94F, 181.81818F, 0.0F, 0.0F, 20000.0F, 20000.0F, false);
       this.camera.snap();
       flipSides();
       this.lanes[this.kickoffTeam].setDirection(11);
       this.lanes[(this.kickoffTeam ^ 0x1)].setDirection(12);
       this.lanes[0].setStance(17);
       this.lanes[1].setStance(17);
       this.battleView.queueMessage(lookupText(90), 1, 1);
       this.phaseEnd = (this.frame + 39);
       return;
     case 20: 
     {
       Payload spot;
       (spot = new Payload()).x = -3250.0F;
       this.camera.follow(spot);
       this.camera.schedule(52, new CameraShot(-13.0F, 65.0F, 6000.0F, 1300.0F, 2600.0F));
       // Each team's zone starts at −2416 and extends to 100 times its side value, so the two
       // teams' zones mirror each other.
       short[] homeZone = { -2416, (short)(100.0F * this.lanes[0].side), 32767, 32767 };
       this.lanes[0].setZone(homeZone);
       short[] awayZone = { -2416, (short)(100.0F * this.lanes[1].side), 32767, 32767 };
       this.lanes[1].setZone(awayZone);
       this.battleView.queueMessage(lookupText(45), 1, 1);
       this.phaseEnd = (this.frame + 191);
       return;
     }
     case 21: 
       break;
     case 24: 
       this.menuMode = 2;
       this.camera.follow(this.ball);
       this.camera.recenter();
       this.returnPhase = 31;
       this.battleView.setSprite(40, 4, 0);
       this.battleView.setMode(0);
       this.battleView.queueMessage(lookupText(10), 0, 1);
       this.lanes[0].setStance(18);
       this.lanes[1].setStance(18);
       this.phaseEnd = (this.frame + 46);
       return;
     // Phase 26 sets phaseEnd and then falls through to the default return.
     case 26: 
       this.battleView.setMode(3);
       showDialog(6);
       this.phaseEnd = (this.frame + 66);
     default: 
       return;
     case 33: 
       updateMenuMode();
       this.stadium.setActive(false);
       this.lanes[0].startPractice();
       setAction(9, 0);
       return;
     }
     this.camera.follow(this.ball);
     float f1;
     // The yaw is converted to radians for the camera offset. Mode 0 uses 45°, giving about 3000 ×
     // 3000 horizontal offsets from 4242.64 at height 1500.
     float f2 = (f1 = baseAngles[this.mode]) * 0.017453292F;
     this.camera.schedule(85, new CameraShot(-20.0F, f1, 4242.64F * (float)Math.sin(f2), 1500.0F, 4242.64F * (float)Math.cos(f2)));
     this.phaseEnd = (this.frame + 151);
   }
 }
 
 private void orientForAction(int team)
 {
   // dz is the distance from the aim point to the goal line of offender's team.
   float dz = this.offender.team.goalZ - this.aimY;
   float distance = (float)Math.sqrt(this.aimX * this.aimX + dz * dz);
   // The taker's lane faces the goal along this angle. Angles above 180 are negated before
   // measuring their distance from 90.
   float angle = angleOf(-this.aimX, dz);
   this.taker.team.facing = angle;
   if (angle > 180.0F) {
     angle = -angle;
   }
   // Closer and more central free kicks get bigger walls, clamped to 0..5. For example, distance
   // 2000 with angle difference 0 gives int(5.6) = 5; distance 2500 with difference 20 gives
   // int(2.1 − 0.9) = 1, which means no wall stance.
   this.wallSize = Math.max(Math.min((int)((2800.0F - distance) * 0.007F - angleDiff(angle, 90.0F) * 0.045F), 5), 0);
   if (this.wallSize > 1)
   {
     this.lanes[team].setStance(14);
     this.lanes[(team ^ 0x1)].setStance(13);
     return;
   }
   this.lanes[team].setStance(12);
   this.lanes[(team ^ 0x1)].setStance(5);
 }
  
  /**
   * Hands control back to open play: the clock runs again, state becomes −1 and the camera follows
   * the ball. Outside practice both lanes return to stance 0 and the view shows mode 1.
   */
  public final void enableInput()
  {
   this.running = true;
   this.state = -1;
   this.interacting = false;
   this.camera.follow(this.ball);
   if (this.phase != 33) {
     this.battleView.setMode(1);
     this.lanes[0].setStance(0);
     this.lanes[1].setStance(0);
   }
  }
  
  public final void resetCamera()
  {
    this.camera.reset();
    this.camera.snap();
  }
  
  /**
   * Draws one frame. In the 3D world pass, vertices are moved into camera space, visible nodes are
   * collected and sorted, then each node is drawn after switching render mode as needed. After
   * that come the HUD, the popup pieces and, when the formation chooser is open, the formation
   * image on top.
   */
  public final void paintAll(boolean full)
  {
   Layout layout = this.world;
   if (Layout.activeCamera != null)
   {
     Layout.bind3D();
     // Transform every vertex into camera space.
     for (int i = 0; i < Projection.vertexCount; i++)
     {
       float dx = Projection.vx[i] - Projection.camX;
       float dy = Projection.vy[i] - Projection.camY;
       float dz = Projection.vz[i] - Projection.camZ;
       // The vertex is rotated about the vertical axis by yaw, then about the horizontal axis by
       // pitch. depth is the forward component after the yaw rotation.
       Projection.tx[i] = dx * Projection.cosYaw + dz * Projection.sinYaw;
       float depth = -dx * Projection.sinYaw + dz * Projection.cosYaw;
       Projection.ty[i] = dy * Projection.cosPitch - depth * Projection.sinPitch;
       Projection.tz[i] = dy * Projection.sinPitch + depth * Projection.cosPitch;
       Projection.clipped[i] = false;
     }
     layout.visible.removeAllElements();
     for (int i = 0; i < layout.nodeCount; i++)
     {
       SceneNode node;
       if ((node = layout.nodes[i]).dirty)
       {
         node.rebuild();
         node.dirty = false;
       }
       node.collect(layout.visible, true);
     }
     int visibleCount;
     if ((visibleCount = layout.visible.size()) > 0)
     {
       // The visible list is sorted through the buffer and copied back, so nodes are drawn in the
       // order sort produces.
       layout.visible.copyInto(layout.sortBuffer);
       layout.sort(0, visibleCount - 1);
       for (int i = 0; i < visibleCount; i++) {
         layout.visible.setElementAt(layout.sortBuffer[i], i);
       }
     }
     layout.background.render();
     int renderMode = layout.background.renderMode;
     int preCount = layout.preEffects.size();
     for (int i = 0; i < preCount; i++) {
       renderMode = ((RenderPass)layout.preEffects.elementAt(i)).apply(renderMode);
     }
     int nodeCount = layout.visible.size();
     for (int i = 0; i < nodeCount; i++)
     {
       SceneNode node;
       if ((node = (SceneNode)layout.visible.elementAt(i)).renderMode != renderMode)
       {
         // Mode 1 releases the 3D target for 2D drawing and mode 2 binds it again. renderMode
         // tracks what is currently bound so that it changes only when a node needs a different
         // mode.
         switch (renderMode = node.renderMode)
         {
         case 1: 
           Layout.graphics3D.releaseTarget();
           break;
         case 2: 
           Layout.bind3D();
           break;
         }
       }
       node.render();
     }
     int postCount = layout.postEffects.size();
     for (int i = 0; i < postCount; i++) {
       renderMode = ((RenderPass)layout.postEffects.elementAt(i)).apply(renderMode);
     }
     // The 3D target is released at the end if the last pass left it bound.
     if (renderMode == 2) {
       Layout.graphics3D.releaseTarget();
     }
   }
   this.battleView.render(full);
   
   if (this.dialog != null)
   {
     Popup box = this.dialog;
     Popup.graphics.setClip(box.x, box.y, box.width, box.height);
     for (int i = 0; i < box.pieceCount; i++)
     {
       ImageBuilder piece = box.pieces[i];
       Graphics g = Popup.graphics;
       // The popup is drawn as pre-built ARGB pieces, with transparency, clipped to the popup box.
       g.drawRGB(piece.pixels, 0, piece.width, box.x + box.pieceX[i], box.y + box.pieceY[i], piece.width, piece.height, true);
     }
   }
   paintDirty();
   if ((this.formationPanel != null) && (this.formationPanel.kind == 1))
   {
     resetClip(GameScreen.graphics);
     GameScreen.graphics.drawImage(loadImage(16), 151, formationY, 3);
     drawRoster(151, formationY, GameScreen.graphics);
   }
  }
  
  /**
   * Half-time change of ends: XOR with 1 exchanges the team indices, and both lanes switch sides.
   */
  private void flipSides()
  {
   this.scoringTeam[0] ^= 1;
   this.scoringTeam[1] ^= 1;
   this.lanes[0].switchSides();
   this.lanes[1].switchSides();
  }
  
  /**
   * Marks the target with state 5 as taken by this screen; detachTarget clears only targets still
   * in that state.
   */
  public final void attachTarget(Target newTarget)
  {
    this.target = newTarget;
    newTarget.markState = 5;
  }
  
  /**
   * Releases the attached target only if it still has markState 5; its destination is reset to −1,
   * −1.
   */
  public final void detachTarget()
  {
    if ((this.target != null) && (this.target.markState == 5))
     {
      this.target.markState = 0;
      this.target.destZ = -1;
      this.target.destX = -1;
      this.target = null;
     }
  }
  
  /**
   * Loads everything for a match or practice. Either way it ends by calling setAction(10, 0),
   * which starts phase 0 or the practice kickoff.
   */
  public final void enter()
   {    
     try
     {
       Image[] badges = null;
       Image[] flags = null;
       Hand away = null;
       int balance = 0;
       this.panel = (MainScreen)engine.screens[3];
       super.enter();
       engine.beginLoad();
       setViewport(0, 0, 240, 240);
   
       Hand home = gameData.teams[this.homeTeam];
       if (this.phase != 33)
       {
         away = gameData.teams[this.awayTeam];
         Hand opponent = home;
         if (this.homeCpu == 0) {
           opponent = away;
         }
         // The formation is drawn at random from a weighted table for the away side when homeCpu
         // is 0, and for the home side otherwise. Formations 7 and 8 each appear 3 times in 15
         // entries.
         opponent.formation = new byte[] { 0, 1, 2, 3, 4, 4, 5, 5, 6, 7, 7, 7, 8, 8, 8 }[random(15)];
       
         SpriteSheet badgeSet = (SpriteSheet)SpriteResource.resources[4];
         badges = new Image[] { badgeSet.createImage(this.homeTeam), badgeSet.createImage(this.awayTeam) };
       
         SpriteSet spriteSet = (SpriteSet)SpriteResource.resources[5];
         flags = new Image[] { spriteSet.frameImage(this.homeTeam, this.homeTeam), spriteSet.frameImage(this.awayTeam, this.awayTeam) };
         
         // Integer arithmetic before the float conversion. Example: matchLength 90 gives 4500000 /
         // 4500 = 1000 ticks and a timeScale of 0.001.
         this.durationTicks = this.matchLength * 50000 / 4500;
         this.timeScale = (1.0F / this.durationTicks);
         
         // Integer division and the clamp reduce balance to 0 or 1.
         balance = Math.min(Math.max((home.objective + away.objective) / gameData.reputationScale, 0), 1);
         this.lanes = new Lane[2];
       }
       else {
         this.lanes = new Lane[1];
       }
   
       // Badge and flag resources are dropped once the images above have been built from them.
       SpriteResource.resources[4] = null;
       SpriteResource.resources[5] = null;
       SpriteSet.clear();
       Note.screen = this;
       Lane.screen = this;
       Lane.layout = this.world = initEntities();
       this.stadium = createMatchState();
       byte homeIndex = home.index;
       // The home team's index picks the pitch setup values by its remainders modulo 6, 2 and 7.
       this.stadium.setup(new int[] { 0, 0, 0, 1, 1, 2 }[(homeIndex % 6)], new int[] { 0, 1 }[(homeIndex % 2)], new int[] { 0, 0, 1, 0, 2, 0, 3 }[(homeIndex % 7)], this.stage, balance); 
 
       BitmapFont font = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 21, 18.0F);
       baseFont = font;
       textFont = font;
       Engine.font = font;
       baseFont.charSpacing = 1;
       
       loadStrings(2);
       SpriteSet.load(0, "pl_spr.bin", 2.0F);
       SpriteSet.load(1, "sj.bin", 2.0F);
       SpriteSet.load(2, "india.bin", 2.0F);
       SpriteSet.load(3, "banderin.bin", 2.0F);
       SpriteSet.finishLoading();
       SpriteSheet.loadInto(7, "ball.bin");
       SpriteSheet.loadInto(8, "sball.bin");
       DataInputStream stream;
       loadStream(stream = new DataInputStream(openResource("csbgfxs.bin")));
       stream.close();
       initOrder();
       loadImages(33, 57);
       Track.loadAssets();
       Note.loadAssets();
       this.stadium.build();
       this.world.background = this.stadium;
       
       Track ball = new Track(this);
       this.ball = ball;
       Lane.ball = ball;
       Note.ball = ball;
       this.world.layer(0).add(this.ball);
       this.world.add(this.ball);
       
       // The home lane plays with side 1.0 and team index 0; the away lane uses −1.0 and index 1.
       this.lanes[0] = new Lane(this.homeCpu, home, 1.0F, 0);
       this.panel.homeStats = (this.lanes[0].stats = new MatchStats());
       this.scoringTeam[0] = 1;
       this.scoringTeam[1] = 0;
       if (this.phase != 33)
       {
         this.lanes[1] = new Lane(this.awayCpu, away, -1.0F, 1);
         this.panel.awayStats = (this.lanes[1].stats = new MatchStats());
         this.lanes[0].setOpponent(this.lanes[1]);
         this.lanes[1].setOpponent(this.lanes[0]);
         // Pick the kit combination with the clearest contrast.
         int clash = 0;
         int[] distances;
         (distances = new int[4])[0] = Hand.kitDistance(home.homeKit, away.homeKit, Note.kitTable);
         // The first combination to reach 1906000 is used, tried in the order home/home,
         // home/away, away/away, away/home. The last two are reduced by 220000, which favours
         // keeping the home side's main kit. If none reaches the threshold, the largest distance
         // wins, and ties keep the earlier one.
         if (distances[0] < 1906000)
         {
           distances[1] = Hand.kitDistance(home.homeKit, away.awayKit, Note.kitTable);
           if (distances[1] < 1906000)
           {
             distances[2] = (Hand.kitDistance(home.awayKit, away.awayKit, Note.kitTable) - 220000);
             if (distances[2] < 1906000)
             {
               distances[3] = (Hand.kitDistance(home.awayKit, away.homeKit, Note.kitTable) - 220000);
               if (distances[3] < 1906000)
               {
                 int best = distances[0];
                 for (int j = 1; j < 4; j++) {
                   if (distances[j] > best)
                   {
                     clash = j;
                     best = distances[j];
                   }
                 }
               }
               else
               {
                 clash = 3;
               }
             }
             else
             {
               clash = 2;
             }
           }
           else
           {
             clash = 1;
           }
         }
         // clash 2 falls through so that both lanes use their alternate kit; 1 changes only the
         // away kit and 3 only the home kit.
         switch (clash)
         {
         case 2: 
           this.lanes[0].altKit = 1;
         case 1: 
           this.lanes[1].altKit = 1;
           break;
         case 3: 
           this.lanes[0].altKit = 1;
           break;
         }
         this.lanes[1].init();
       }
       else
       {
         this.lanes[0].setOpponent(null);
       }
       this.lanes[0].init();
       this.playerLane = this.lanes[0];
       if (this.homeCpu != 0) {
         this.playerLane = this.lanes[1];
       }
       
       this.playerLane.setControlScheme(this.controlScheme);
       this.camera = createCamera();
       // The camera is appended to the world's list, but cameras[0] is the one made active.
       this.world.cameras[(this.world.cameraCount++)] = this.camera;
       Billboard.camera = (Layout.activeCamera = this.world.cameras[0]);
       BattleView view = new BattleView(this, badges, flags);
       this.battleView = view;
   
       Lane.view = view;
       Note.view = view;
       setAction(10, 0);
       finishLoading();
       engine.endLoad();
       System.gc();
       
       this.running = false;
       this.indirectShot = false;
       this.setPieceKicked = false;
       this.interacting = false;
       this.armed = false;
       this.substituting = false;
     }
     catch (Throwable thrown)
     {
       // Passes any Throwable on unchanged, checked exceptions included, without declaring them.
       throw rethrow(thrown);
     }
 }
  
  /**
   * Stops the music and releases what enter loaded, clearing fields and static asset holders.
   */
  public final void leave()
  {
   if (GameMidlet.music != null) {
     GameMidlet.music.stop();
   }
   super.leave();
   textFont = null;
   baseFont = null;
   screenCache = null;
   // The menus' text bank again: the match's gives some ids other meanings.
   try
   {
     loadStrings(1);
   }
   catch (Exception e)
   {
   }
   SpriteResource.resources[7] = null;
   SpriteResource.resources[8] = null;
   SpriteResource.resources[0] = null;
   SpriteResource.resources[1] = null;
   SpriteResource.resources[2] = null;
   SpriteResource.resources[3] = null;
   // Images 10 to 57 cover the menu images from 14 to 17 and the match images loaded from 33 to
   // 57.
   releaseImageRange(10, 57);
   ListPanel.buffer = null;
   System.gc();
   this.battleView = null;
   this.panel = null;
   this.world = null;
   this.camera = null;
   this.payload = null;
   Layout.release();
   this.heldBody = null;
   this.taker = null;
   this.offender = null;
   this.scorer = null;
   this.target = null;
   Note.releaseAssets();
   this.ball = null;
   Track.releaseAssets();
   this.lanes = null;
   this.playerLane = null;
   Lane.releaseAssets();
   // stadium is disposed last, after everything that might still refer to it has been released.
   this.stadium.dispose();
   this.stadium = null;
   clearScreen();
   Entity.entities.removeAllElements();
   System.gc();
  }
  
  /**
   * Pause-menu changes are recorded as they happen; the view mode is applied on close, while sound
   * toggles at once. A pick in the formation chooser stores the selected row as the player team's
   * formation and applies it to the lane immediately.
   */
  public final void widgetChanged(Widget source, int event)
  {
   if (source == this.formationPanel) {
     switch (this.formationPanel.kind)
     {
     case 0: 
       if (event == 1)
       {
         this.pendingMode = this.formationPanel.getValue(2);
         // Sound toggles only when the change comes from row 4 and a music player exists.
         if ((4 == this.formationPanel.selectedRow) && (GameMidlet.music != null)) {
           GameMidlet.music.toggle();
           this.soundSetting = this.formationPanel.getValue(4);
           this.panel.soundSetting = this.soundSetting;
         }
       }
       break;
     case 1: 
       gameData.playerTeam.formation = ((byte)((OptionList)source).selectedRow);
       this.playerLane.applyFormation();
       return;
     }
   }
  }
  
  /**
   * Releases the old popup before creating the new one, to free memory, then centres it. For
   * example, a 200-wide popup on a 240-wide screen gets x = 20.
   */
  private void showDialog(int id)
  {
   this.dialog = null;
   System.gc();
   this.dialog = createPopup(id);
   this.dialog.x = (this.screenWidth - this.dialog.width >> 1);
   this.dialog.y = (this.screenHeight - this.dialog.height >> 1);
   setBounds(this.dialog.x, this.dialog.y, this.dialog.width, this.dialog.height);
  }
  
  /**
   * Colour codes for the roster rows: 6 for players on the pitch, 10 for the bench up to
   * itemCount, and 14 for entries beyond it, which rotateToEnd has moved out.
   */
  private void fillRoster()
  {
   int[] colors;
   ListPanel.fill(colors = new int[gameData.squadSize], 6, 0, this.playerLane.count);
   ListPanel.fill(colors, 10, this.playerLane.count, this.itemCount);
   ListPanel.fill(colors, 14, this.itemCount, gameData.squadSize);
   this.dialogWindow.setTable(gameData.buildRows(gameData.playerTeam, true, this.order), new String[] { lookupText(23), lookupText(24), lookupText(25) }, new int[] { 3, 6, 3 }, new int[] { 24, 20, 20 }, colors);
  }
  
  /**
   * Clears the set-piece tracking before each new restart, so a flag cannot carry over from the
   * last one.
   */
  private void clearSetPieceFlags()
  {
   this.indirectShot = false;
   this.setPieceKicked = false;
   this.heldBody = null;
  }
  
  /**
   * In open play, a touch on a target owned by the ball's last toucher's team gives a kind 3
   * restart at the target to the opposing side's nearest taker, unless the ball status is 2.
   */
  public final void onTargetTouched(Target touched)
  {
   switch (this.state)
   {
   case -1: 
     if ((this.ball.lastToucher.team == touched.team) && (this.ball.status != 2)) {
       startShot(touched, touched.team.opponent.nearestTaker(), touched.x, touched.z, 3, 0);
     }
     break;
   }
  }
  
  public final void onFoul(Note offender, Note taker, int kind)
  {
   switch (this.state)
   {
   case -1: 
     int card = -1;
     // kind 2 is always booked. Otherwise, while the offender is protected, the foul is not called
     // if the chance by kind succeeds. If it fails, one in five is booked and the rest are plain
     // fouls. Outside protection, card stays -1 and nothing happens.
     if (kind == 2) {
       card = 65536;
     } else if ((offender.protectedUntil > this.frame) && (!chance(noCallChance[kind], 100))) {
       if (chance(20, 100)) {
         card = 65536;
       } else {
         // Card 0 takes startShot's default branch, where every third foul by the same body is
         // booked; for example, a fouls count going from 2 to 3 books the player.
         card = 0;
       }
     }
     if (card == -1) {
       return;
     }
     float x = taker.x;
     float z = taker.z;
     // If the fouled body has role kind 0 and is not holding, another taker is chosen at the same
     // spot. If it is holding, the foul is upgraded to a booking.
     if (taker.role.kind == 0) {
       if (!taker.isHolding()) {
         taker = taker.team.pickTaker(taker, x, z);
       } else {
         card = 65536;
       }
     }
     startShot(offender, taker, x, z, 2, card);
   }
  }
  
  /**
   * After a set piece, if the body releasing the ball is still its last toucher, the opposing
   * side's nearest taker gets a kind 3 restart at that body's position.
   */
  public final void onReleased(Note released)
  {
   this.indirectShot = false;
   if (this.setPieceKicked)
   {
     this.setPieceKicked = false;
     if (this.ball.lastToucher == released) {
       startShot(released, released.team.opponent.nearestTaker(), released.x, released.z, 3, -1);
     }
   }
  }
  
  /**
   * Flags offside when all of these hold: the body is in the half whose z sign is opposite its
   * side, the ball status is not 1, the ball is heading the matching way, the team's deepest
   * player is someone else with depth under 4016, it is the controlled body or a 40% chance
   * passes, and the opposing deepest player is deeper. The restart goes to that opposing player.
   */
  public final void checkOffside(Note body)
  {
   Note last;
   Note rival;
   if ((body.z * body.team.side < 0.0F) && (this.ball.status != 1) && ((this.ball.heading - 180.0F) * body.team.side < 0.0F)
       && ((last = body.team.deepestPlayer(1.0F)) != body) && (last.depth < 4016.0F) && ((Note.controlled == last) || chance(40, 100))
       && ((rival = body.team.opponent.deepestPlayer(-1.0F)).depth > last.depth))
   {
     last.team.stats.offsides += 1;
     startShot(last, rival, last.x, last.z, 3, -1);
     this.battleView.setSprite(42, 3, 0);
   }
  }
  
  /**
   * The limits are ±2556 across and ±4056 along the pitch, 140 beyond the clamp used by
   * checkBounds.
   */
  protected static boolean isOutOfBounds(Note body)
  {
   if ((body.x < -2556.0F) || (body.x > 2556.0F) || (body.z < -4056.0F) || (body.z > 4056.0F)) {
     return true;
   }
   return false;
  }
  
  /**
   * A body must be outside the limits for more than 7 checks in a row during match play before a
   * booked kind 3 restart is given. The restart point is clamped to ±2416, ±3916; for example, x
   * 2600 becomes 2416. Any other call resets the count.
   */
  protected final void checkBounds(Note body)
  {
   if (isOutOfBounds(body) && (this.state == -1) && (this.phase != 33))
   {
     if (++body.outTicks <= 7) {
       return;
     }
     float clampedLowX = body.x < -2416.0F ? -2416.0F : body.x;
     float x = clampedLowX > 2416.0F ? 2416.0F : clampedLowX;
     float clampedLowZ = body.z < -3916.0F ? -3916.0F : body.z;
     float z = clampedLowZ > 3916.0F ? 3916.0F : clampedLowZ;
     startShot(body, body.team.opponent.nearestTaker(), x, z, 3, 65536);
   }
   body.outTicks = 0;
  }
  
  /**
   * Turns an infringement into a restart for the offender's lane: it sets the restart point,
   * applies card rules, updates the stats and stoppage weight, then calls beginAction.
   */
  public final void startShot(Note offender, Note taker, float aimX, float aimY, int kind, int card)
  {
   // card -1 means no card. A player whose substitution is still queued cannot be booked.
   if (card != -1)
   {
     boolean found = false;
     if ((this.pendingCount > 0) && (offender.team == this.playerLane)) {
       for (int i = this.pendingCount - 1 << 1; i >= 0; i -= 2) {
         if (((Integer)this.pendingMoves.elementAt(i)).intValue() == offender.index) {
           found = true;
           break;
         }
       }
     }
     if (found)
     {
       card = -1;
     }
   }
   // A kind 2 foul is dropped entirely when the taker's team already has a set piece in progress.
   if ((kind != 2) || (taker.team.setPiece == null))
   {
     Lane team;
     int teamIndex = (team = offender.team).teamIndex;
     
     this.offender = offender;
     this.resultFlags = kind;
     this.taker = taker;
     if (offender.inPenaltyArea(aimX, aimY))
     {
       this.nextPhaseAt += 1;
       if (kind == 3)
       {
         // For kind 3 inside the area, the restart moves to the nearest edge: one of the side
         // lines at ±1476, or the area line at 2816 × side. For example, aimX 1000 and aimY 3500
         // with side 1 gives toLeft 2476, toRight 476 and toLine 684, so the restart moves to x
         // 1476.
         float areaLineZ = 2816.0F * team.side;
         float toLeft = Math.abs(aimX + 1476.0F);
         float toRight = Math.abs(aimX - 1476.0F);
         float toLine = Math.abs(aimY - areaLineZ);
         if (toLeft < toRight)
         {
           if (toLeft < toLine)
           {
             this.aimX = -1476.0F;
             this.aimY = aimY;
           }
           else
           {
             this.aimX = aimX;
             this.aimY = areaLineZ;
           }
         }
         else if (toRight < toLine)
         {
           this.aimX = 1476.0F;
           this.aimY = aimY;
         }
         else
         {
           this.aimX = aimX;
           this.aimY = areaLineZ;
         }
       }
       else
       {
         // Other kinds inside the area become a penalty half the time. The other half returns
         // without recording anything.
         if (chance(50, 100)) {
           return;
         }
         team.stats.penalties += 1;
         this.resultFlags = 4;
         this.aimX = 0.0F;
         this.aimY = (3191.0F * team.side);
         this.stoppageWeight += 256;
       }
     }
     else
     {
       this.aimX = aimX;
       this.aimY = aimY;
     }
     switch (card)
     {
     case -1: 
       break;
     case 65536: 
       this.resultFlags |= bookPlayer(offender);
       break;
     case 131072: 
       this.resultFlags |= card;
       break;
     default: 
       // Any other card value adds to the offender's foul count, and every third foul is booked.
       this.resultFlags |= ++offender.fouls % 3 == 0 ? bookPlayer(offender) : 0;
       break;
     }
     // Each restart adds 128 to the stoppage weight. A yellow adds 128 more; a red adds 256,
     // records the player as sent off and, for the player's own team, sets interacting.
     this.stoppageWeight += 128;
     switch (this.resultFlags & ~0xFFFF)
     {
     case 65536: 
       team.stats.yellowCards += 1;
       this.stoppageWeight += 128;
       break;
     case 131072: 
     {
       MatchStats stats = team.stats;
       stats.redCards += 1;
       stats.sentOff.addElement(new Integer(offender.squadIndex));
       this.stoppageWeight += 256;
       if (offender.team == this.playerLane) {
         this.interacting = true;
       }
       break;
     }
     }
     team.stats.fouls += 1;
     beginAction(this.resultFlags, teamIndex);
   }
  }
  
  public final void onSetPieceKicked(int kick)
  {
   this.setPieceKicked = true;
   // A set piece taken as a shot (kick 0) during an indirect free kick primes indirectShot, which
   // onBallOut's codes 4 and 5 then use.
   if ((kick == 0) && ((this.resultFlags & 0xFFFF) == 3)) {
     this.indirectShot = true;
   }
  }
  
  // A second card turns into a red one.
  private static int bookPlayer(Note body)
  {
   if (++body.cards >= 2) {
     return 131072;
   }
   return 65536;
  }
  
  public final void onBallOut(int where)
  {
    // The ball going out acts only during open play, never in practice. A body already held takes
    // precedence over where it went out.
    if ((this.state == -1) && (this.phase != 33))
   {
     if (this.heldBody != null)
     {
       this.beginAction(5, this.heldBody.team.teamIndex);
       this.heldBody = null;
       return;
     }
     Note holder;
     // Without a last toucher there is no team to base the restart on, and the event is ignored.
     if ((holder = this.ball.lastTouchedBy()) == null) {
         return;
     }
     int teamIndex = holder.team.teamIndex;
     switch (where)
     {
     case 1: 
       // The restart depends on the side the holder's team attacks. At its own end the ball going
       // out gives action 7 at the corner; otherwise action 6 at the line near goal.
       if (holder.team.side == -1.0F)
       {
         this.aimX = (this.ball.x > 0.0F ? 2515.0F : -2515.0F);
         this.aimY = -4015.0F;
         this.beginAction(7, teamIndex);
       }
       else
       {
         this.aimX = (this.ball.x > 0.0F ? 680.0F : -680.0F);
         this.aimY = -3578.0F;
         this.beginAction(6, teamIndex);
       }
       return;
     // Code 2 mirrors code 1 at the other end, with positive z and the side test reversed.
     case 2: 
       if (holder.team.side == 1.0F)
       {
         this.aimX = (this.ball.x > 0.0F ? 2515.0F : -2515.0F);
         this.aimY = 4015.0F;
         this.beginAction(7, teamIndex);
       }
       else {
         this.aimX = (this.ball.x > 0.0F ? 680.0F : -680.0F);
         this.aimY = 3578.0F;
         this.beginAction(6, teamIndex);
       }
       return;
     case 3: 
       // Code 3 gives action 5 at x ±2541 on the ball's side of the pitch, at the ball's resting
       // z.
       this.aimX = (this.ball.x > 0.0F ? 2541.0F : -2541.0F);
       this.aimY = this.ball.restZ;
       this.beginAction(5, teamIndex);
       return;
     case 4: 
       // Codes 4 and 5 are goals at the two ends. An indirect shot goes in for the side given by
       // scoringTeam only when it was struck from the holder's matching half; then action 6 is
       // given in place of a goal.
       if ((this.indirectShot) && (holder.team.half == 1)) {
         this.beginAction(6, this.scoringTeam[1]);
       } else {
         this.beginAction(8, this.scoringTeam[1]);
       }
       this.indirectShot = false;
       return;
     case 5: 
       if ((this.indirectShot) && (holder.team.half == 0)) {
         this.beginAction(6, this.scoringTeam[0]);
       } else {
         this.beginAction(8, this.scoringTeam[0]);
       }
       this.indirectShot = false;
       break;
     }
   }
 }
  
  private int takeStoppageTime()
  {
   // Example: stoppageWeight 1000 with timeScale 0.001 gives int(0.04) = 0. The accumulator is cleared
   // on each read.
   int i = (int)(this.stoppageWeight * this.timeScale * 0.04F);
   this.stoppageWeight = 0;
   return i;
  }
  
  /**
   * Stops the clock and adds the stoppage weight for the restart type: 448 for a penalty or goal,
   * 384 for action 6, 256 for action 7 and 128 for action 5; then it sets the action. For example,
   * action 7 adds 256.
   */
  private void beginAction(int action, int team)
  {
   this.running = false;
   switch (action & 0xFFFF)
   {
   case 4: 
     this.stoppageWeight += 448;
     break;
   case 5: 
     this.stoppageWeight += 128;
     break;
   case 6: 
     this.stoppageWeight += 384;
     break;
   case 7: 
     this.stoppageWeight += 256;
     break;
   case 8: 
     this.stoppageWeight += 448;
     break;
   }
   setAction(action, team);
  }
  
  /**
   * Restarts the clock and clears the interaction and substitution-arming flags, without changing
   * state or the camera.
   */
  public final void resume() {
    running = true;
    interacting = false;
    armed = false;
  }
  
  /**
   * The cast to the type parameter is unchecked, so any Throwable passes through without being
   * declared. The declared return type lets callers write throw rethrow(thrown).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
