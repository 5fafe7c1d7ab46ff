package unnamed;

/**
 * The base of the game's canvas: the lifecycle that MainMidlet drives, the callbacks that
 * RequestQueue answers on, and the statics the canvas reaches as GameCanvas.x.
 */
public abstract class GameCanvas extends javax.microedition.lcdui.game.GameCanvas {

  /** Cleared by MainMidlet.destroyApp before stopGame; the game loop ends when it is false. */
  public volatile boolean running;

  /** Result code and message of a rejected login (RequestQueue.requestSubmit). */
  public int submitResult;

  public char[] submitMessage;

  protected GameCanvas() {
    super(false);
  }

  /** Starts the game thread on the first call, resumes it afterwards. */
  public abstract void startGame();

  public abstract void pauseGame();

  public abstract void stopGame();

  public abstract void releaseResources();

  // RequestQueue callbacks

  public abstract void setNickname(String nickname);

  public abstract void onNicknameLoaded(String nickname);

  public abstract void onNicknameError(int code);

  public abstract void setState(int screenId);

  public abstract void onLevelLoaded(BitmapFont table);

  public abstract void onLevelError();

  public abstract void onScoresLoaded(String message);

  public abstract void onScoresError();

  public abstract void onSubmitDone(String message);

  // == statics (RallyGame) ==

  // == end statics ==
}
