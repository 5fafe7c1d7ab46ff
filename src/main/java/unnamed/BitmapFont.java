package unnamed;

/**
 * Images, sprite packs, fonts, the menu-screen model and its builder, the leaderboard result and
 * the lobby client's network helpers.
 */
public final class BitmapFont {

  // == RallyGame members ==

  // == end RallyGame members ==


  // == network ==

  // == end network ==


  // == GameScreen members ==

  // == end GameScreen members ==


  // == GameView members ==

  // == end GameView members ==
}
