package unnamed;

/** The game's MIDlet (MIDlet-1 of the JAD): MainMidlet with the RallyGame canvas. */
public final class RallyMidlet extends MainMidlet {

  public RallyMidlet() {
    super(new RallyGame());
  }
}
