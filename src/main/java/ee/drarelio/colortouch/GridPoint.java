package ee.drarelio.colortouch;

/**
 * A point on the canvas in pixels: col is x, row is y.
 */
public class GridPoint {
    public int col;
    public int row;

    public GridPoint(int col, int row) {
        this.col = col;
        this.row = row;
    }
}
