package app.widget.draw;

/**
 * Colour role of a text drawn by a widget. The theme turns a role into a colour
 * ({@link GaugeRenderer#getColorForRole}) and an outline colour
 * ({@link GaugeRenderer#getRoleTextColor}); both choose by the declaration order below.
 */
public enum ColorKind {
    /**
     * The theme picks colours by position, so inserting or reordering roles changes the colour of
     * every later role.
     */
    NORMAL,
    GREEN,
    RED,
    BLUE,
    BLUEGREEN,
    BLUERED,
    BLUENORMAL,
    NOTIFICATION,
    SIMPLE,
    ORANGE,
    COLOR_MAP_NAVIGATION,
    INVERTED
}
