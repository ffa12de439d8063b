/*
 * Draws a fader/balance pad with OpenGL ES 1.x: a textured grid tilted in perspective, a knob on
 * the selected cell, five speaker icons, and a tooltip whose text labels show the selected cell's
 * direction and distance from the centre cell. onSurfaceCreated uploads the image and text
 * textures and records each text label's pixel size. onSurfaceChanged derives the aspect ratio and
 * scale, sets the camera, and projects every cell centre and cell outline to screen space. It then
 * builds the quad buffers that onDrawFrame draws in a fixed layer order. The camera is applied
 * both to GL and to a GlMatrixManager that receives the same operations, so matrices can be read
 * back for gluProject. Touches are matched against the projected cell outlines; the selection
 * state (row, column, knob position, tooltip anchor, distance digits, icon dimming) is shared
 * between the touch and API methods and the drawing methods, partly under the object's monitor.
 */
package app.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.Build;
import android.view.MotionEvent;

import com.draratro.songpal.ev.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Renders the fader/balance grid, the selection knob, the speaker icons and the hint labels.
 */
public class GridRenderer implements GLSurfaceView.Renderer {
    static final int[] WHITE_PIXELS = {255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255};

    private Context context;
    /**
     * World coordinates of every cell centre, stored as consecutive x, y, z floats in row-major
     * order, so cell (row, column) starts at (row * columnCount + column) * 3. Filled by
     * buildHitAreas and empty until it has run.
     */
    private ArrayList<Float> pointValues;
    /**
     * Window coordinates from gluProject for the same cells, in the same layout. x grows rightward
     * from the viewport's left edge and y grows upward from its bottom edge, so readers convert y
     * against viewHeight.
     */
    private ArrayList<Float> projectedPoints;
    /**
     * Where drawTitle translates the vertical title label: x of the last cell in row 0, and y
     * zero. Set by buildTitleVertices.
     */
    private float titleX;
    private float titleY;
    /**
     * One TouchQuad per cell in row-major order, in view pixels with y growing downward like
     * MotionEvent coordinates. onTouch only uses the list when its size equals rowCount *
     * columnCount.
     */
    private ArrayList<TouchQuad> hitAreas;

    private final int initialColumns = 11;
    private final int initialRows = 11;
    private final int initialSelectedColumn = 5;
    private final int initialSelectedRow = 5;
    final int hintScaleNormal = 3;
    final int hintSegments = 4;
    final int hintGroups = 2;
    /**
     * テクスチャの枚数.
     */
    final int textureIdCount = 9;
    /**
     * ラベルの枚数.
     */
    final int labelTextureIdCount = 17;
    final int indexTitle = 0;
    final int indexBalanceTitle = 1;
    final int indexPointNr = 2;
    final int indexPointPr = 3;
    final int indexTooltip = 4;
    final int iconIndexBase = 5;
    final int indexFadBalScale = 6;
    final int indexFadBalFl = 7;
    /**
     * Positions in labelTextures, labelSizes and labelTextureIds. They follow the order of the
     * string resources in createLabelTextures, so changing one without the other draws the wrong
     * text.
     */
    final int labelIndexFader = 0;
    final int labelIndexBalance = 1;
    final int labelIndexFront = 2;
    final int labelIndexRear = 3;
    final int labelIndexCenter = 4;
    final int labelIndexLeft = 5;
    final int labelIndexRight = 6;
    /**
     * 数字ラベルの開始インデックス.
     */
    final int digitIndexBase = 7;
    final int digitIndexEnd = 8;
    final int topLabelIndex = 9;

    /**
     * Base layout size in pixels. 320 / 238 gives perspectiveFactor, and 238 - 119 is half the
     * base height, used for hintShiftY.
     */
    final int viewBaseWidth = 320;
    final int viewBaseHeight = 238;

    /**
     * Equal to viewBaseWidth / viewBaseHeight as a float. onSurfaceChanged leaves aspectRatio
     * untouched when the surface ratio matches it within 1e-7.
     */
    final float perspectiveFactor = 1.3445379f;
    /**
     * Surface width/height divided by the base ratio, so 1 means the base layout. Icon positions
     * and tooltip widths are divided by it to keep their on-screen proportions.
     */
    float aspectRatio = 1;
    final int rowLabelCount = 298;
    final int columnLabelCount = 216;
    final int labelOffset = 10;
    final int labelCount = 6;
    final int hintPadding = 100;
    final int hintHeight = 100;
    final int markSize = 64;
    final int markThickness = 64;
    final int hintWidth = 100;
    final int hintPixelSize = 64;

    final int gridOriginX = 0;
    final int hintOffsetLeft = -63;
    final int hintOffsetRight = 63;
    final int minHintY = -94;
    final int maxHintY = 94;
    final int minHintX = -110;
    final int maxHintX = 110;

    final float gridWidth = 1.8625f;
    final float gridHeight = 1.8151261f;
    final float gridMarginX = 0.0625f;
    final float gridMarginY = 0.05042017f;
    final float pointSpacingX = 0.40336135f;
    final float hintHalfWidth = 0.625f;
    final float knobSpacing = 0.84033614f;
    final float hintRadius = 0.4f;
    final float hintOffsetY = 0.53781515f;
    final float labelPixelOffset = 52.0f;
    final float hintOffsetX = 0.325f;
    final float labelScaleX = 0.625f;
    final float labelScaleY = 0.53781515f;
    final float knobMinY = -0.5294118f;
    final float knobMaxY = 0.5294118f;
    final float leftIconX = -0.5875f;
    final float rightIconX = 0.5875f;
    final float leftOuterX = -0.6875f;
    final float rightOuterX = 0.6875f;
    final float indicatorWidth = 8;
    final float indicatorHeight = 18;
    final float originX = 0;
    final float originY = 0;
    final float cursorOffsetX = 0.067226894f;
    final float cursorOffsetY = 0.15126051f;
    final float zeroX = 0;
    final float zeroY = 0;

    final float[] gridCornersSource = {-0.93125f, 0.90756303f, 0.0f, -0.93125f, -0.90756303f, 0.0f, 0.93125f, -0.90756303f, 0.0f,
            0.93125f, 0.90756303f, 0.0f};
    /**
     * グリッド背景の頂点.
     */
    final float[] gridVerticesSource = {-0.93125f, 0.90756303f, 0.0f, -0.93125f, -0.90756303f, 0.0f, 0.93125f, 0.90756303f, 0.0f,
            0.93125f, -0.90756303f, 0.0f};
    /**
     * Texture v grows downward from the bitmap's top row, so (0,0) pairs with the first strip
     * vertex. For the grid, knob, icons, tooltip and hint quads, that first vertex is the top-left
     * corner.
     */
    final float[] gridTexCoordsSource = {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
    final float[] gridColorsSource = {0.0f, 0.0f, 0.0f, 1.0f, 0.28f, 0.33f, 0.35f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    final float[] axisVerticesSource = {-0.93125f, 0.0f, 0.0f, 0.93125f, 0.0f, 0.0f, 0.0f, 0.90756303f, 0.0f, 0.0f, -0.90756303f, 0.0f};
    /**
     * Knob quad centred on the origin, 0.625 wide and about 0.84 tall in grid units. drawKnob and
     * updateHitQuad offset it by the selected cell's centre.
     */
    final float[] knobVerticesSource = {-0.3125f, 0.42016807f, 0.0f, -0.3125f, -0.42016807f, 0.0f, 0.3125f, 0.42016807f, 0.0f, 0.3125f,
            -0.42016807f, 0.0f};
    final float[] iconTexCoordsSource = {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
    /**
     * Only index 1, the top y, is read. The hint builders hang their text lines below that height,
     * which matches the top of the tooltip quad built in buildCursorBuffers.
     */
    final float[] cursorVerticesSource = {-0.2f, 0.53781515f, 0.0f, -0.2f, 0.0f, 0.0f, 0.2f, 0.53781515f, 0.0f, 0.2f, 0.0f, 0.0f};
    final float[] cursorTexCoordsSource = {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
    final float[] sliderVerticesSource = {-0.2f, 0.47058827f, 0.0f, -0.2f, -0.15126051f, 0.0f, 0.2f, 0.60504204f, 0.0f, 0.2f,
            -0.15126051f, 0.0f};
    /**
     * Icon quad centred on the origin. Each of the five icons gets its own buffer built from it
     * and is positioned and scaled at draw time.
     */
    final float[] iconVerticesSource = {-0.3125f, 0.26890758f, 0.0f, -0.3125f, -0.26890758f, 0.0f, 0.3125f, 0.26890758f, 0.0f, 0.3125f,
            -0.26890758f, 0.0f};
    /**
     * the hit quad that defines the touch area for the knob image.
     */
    private TouchQuad hitQuad;
    /**
     * the grid vertices.
     */
    private FloatBuffer gridVertices;
    /**
     * グリッドのテクスチャ座標.
     */
    private FloatBuffer gridTexCoords;
    /**
     * the indicator vertices.
     */
    private FloatBuffer indicatorVertices;
    /**
     * Vertical title quad built by buildTitleVertices. x spans the text height and y spans the
     * text width, because the text is drawn turned a quarter turn.
     */
    private FloatBuffer labelVertices;
    /**
     * the cursor vertices.
     */
    private FloatBuffer cursorVertices;
    private FloatBuffer cursorTexCoords;
    private FloatBuffer frontLeftVertices;
    private FloatBuffer frontLeftTexCoords;
    private FloatBuffer frontRightVertices;
    private FloatBuffer frontRightTexCoords;
    private FloatBuffer rearLeftVertices;
    private FloatBuffer rearLeftTexCoords;
    private FloatBuffer subwooferVertices;
    private FloatBuffer subwooferTexCoords;
    private FloatBuffer rearRightVertices;
    private FloatBuffer rearRightTexCoords;
    private FloatBuffer knobVertices;
    /**
     * the knob texture coordinates.
     */
    private FloatBuffer knobTexCoords;
    /**
     * the value buffer.
     */
    private FloatBuffer valueBuffer;
    /**
     * buffers for hint marks.
     */
    private FloatBuffer[][] hintBuffers;
    /**
     * buffers for hint digits.
     */
    private FloatBuffer[][] onesDigitBuffers;
    /**
     * Tens-digit quads indexed by digit value and hint line. They sit left of the ones digit and
     * are drawn only for non-zero tens digits.
     */
    private FloatBuffer[][] tensDigitBuffers;
    /**
     * the texture coordinates of the text labels.
     */
    private ArrayList<FloatBuffer> labelTextures;
    /**
     * ラベルテキストのサイズ.
     */
    private ArrayList<Rect> labelSizes;
    /**
     * the number of columns in the grid.
     */
    private int columnCount = 11;
    /**
     * the number of rows in the grid.
     */
    private int rowCount = 11;
    /**
     * Selected cell. It starts at the centre of the initial 11 by 11 grid and is set by
     * selectCell, onTouch and resizeGrid.
     */
    private int selectedColumn = 5;
    private int selectedRow = 5;
    /**
     * the central row.
     */
    private int centerRow;
    /**
     * the central column.
     */
    private int centerColumn;
    /**
     * the ones digit of the distance between the selected row and the center row.
     */
    private int rowOnesDigit;
    /**
     * Tens digits of the row and column distances from the centre. With % 10, a distance of 100 or
     * more keeps only its last two digits.
     */
    private int rowTensDigit;
    private int columnOnesDigit;
    private int columnTensDigit;
    /**
     * Surface size in pixels, zero until onSurfaceChanged. Most pixel-to-unit conversions divide
     * by half of it, so they need that call first.
     */
    private float viewWidth = 0.0f;
    /**
     * the height of the rendering surface.
     */
    private float viewHeight = 0.0f;
    /**
     * False makes onDrawFrame rebuild the cell points and hit areas with the camera matrices of
     * that frame. resizeGrid clears it and buildHitAreas sets it.
     */
    boolean gridReady = false;
    /**
     * When true, the knob uses the second knob texture at half alpha, and the tooltip anchor moves
     * up by hintShiftY at the next updateSelection.
     */
    boolean highlighted = false;
    /**
     * Gates both the knob and the tooltip in onDrawFrame.
     */
    private boolean overlayVisible = false;
    /**
     * the knob x.
     */
    private float knobX = 0.0f;
    /**
     * the knob y.
     */
    private float knobY = 0.0f;
    private float knobZ = 0.0f;
    /**
     * Tooltip anchor in normalised device coordinates, -1 to 1 across the surface, derived from
     * the selected cell's projected centre.
     */
    private float selectionX = 0.0f;
    private float selectionY = 0.0f;
    /**
     * Per-icon scale factors as used by the draw methods: A front-left, B front-right, C
     * rear-left, D the lower centre icon, E rear-right. resetCenter sets all five back to 1.
     */
    private float iconScaleA = 1.0f;
    private float iconScaleB = 1.0f;
    private float iconScaleC = 1.0f;
    private float iconScaleD = 1.0f;
    private float iconScaleE = 1.0f;
    /**
     * Icon alphas chosen by updateAlphas: 0.5 when the tooltip anchor lies over that icon's area,
     * otherwise 1. leftAlpha and rightAlpha belong to the two front icons.
     */
    private float leftAlpha = 1.0f;
    /**
     * the right alpha.
     */
    private float rightAlpha = 1.0f;
    /**
     * the lower left alpha.
     */
    private float lowerLeftAlpha = 1.0f;
    private float lowerRightAlpha = 1.0f;
    private float centerAlpha = 1.0f;
    /**
     * rotation angle of the camera around the x axis.
     */
    private float cameraZ = -27;
    /**
     * Uniform scale used in both the 3D and 2D passes. onSurfaceChanged sets 1 for landscape and
     * viewBaseWidth / width otherwise. Text sizes are divided by it so the later glScalef restores
     * their pixel size.
     */
    float scale = 1.0f;
    /**
     * Camera offsets. The grid is pushed 3 units away, inside the 1 to 5 near/far range used by
     * setupCamera, and shifted down by 0.13. The icon passes reuse cameraY so the icons follow the
     * same vertical offset.
     */
    private float cameraX = 0.0f;
    private float cameraY = -0.13f;
    private float cameraDepth = -3;
    /**
     * テクスチャのID.
     */
    private int[] textureIds = new int[9];
    /**
     * テキストラベルのIDのリスト.
     */
    private int[] labelTextureIds = new int[17];
    private final int zeroIndex = 0;
    private final int oneIndex = 1;
    private final int twoIndex = 2;
    /**
     * the three index.
     */
    private final int threeIndex = 3;
    /**
     * the four index.
     */
    private final int fourIndex = 4;
    /**
     * the five index.
     */
    private final int fiveIndex = 5;
    private final int tenCount = 10;
    /**
     * the two count.
     */
    private final int twoCount = 2;
    private final int zeroCount = 0;
    /**
     * the one count.
     */
    private final int oneCount = 1;
    final float touchScale = 32;
    private final float touchScaleUnused = 0;
    private MatrixState unusedState;
    /**
     * Created in onSurfaceCreated. setupCamera applies the same operations to it as to GL, so
     * matrices can be read back through MatrixState.
     */
    private GlMatrixManager glHelper;
    /**
     * Extra upward shift of the tooltip anchor while highlighted, in normalised units. The
     * constructor replaces this initial value from a dimension resource.
     */
    private float hintShiftY = 0.26890758f;
    /**
     * Pixels added outward to the hit areas of the outermost rows and columns.
     */
    private int touchAreaPadding = 0;

    /**
     * Reads two layout dimensions and allocates the containers. GL textures and buffers are
     * created later by the surface callbacks, which run with a GL context.
     */
    public GridRenderer(Context application) {
        super();

        context = application;

        touchAreaPadding = context.getResources().getDimensionPixelSize(R.dimen.SoundBalanceFaderTouchAreaOverSize);

        pointValues = new ArrayList<Float>();
        projectedPoints = new ArrayList<Float>();

        hitAreas = new ArrayList<TouchQuad>();

        labelSizes = new ArrayList<Rect>();
        labelTextures = new ArrayList<FloatBuffer>();

        // Five direction slots (0 centre, 1 left, 2 right, 3 front, 4 rear) by two hint lines (0
        // for the row text, 1 for the column text).
        hintBuffers = new FloatBuffer[labelCount - 1][hintGroups];
        // Digit quads indexed by digit value 0 to 9 and by hint line.
        onesDigitBuffers = new FloatBuffer[tenCount][hintGroups];
        tensDigitBuffers = new FloatBuffer[tenCount][hintGroups];

        // Converts the pixel dimension to units of half the base height: 238 - 119 = 119, so 12 px
        // gives about 0.1008.
        hintShiftY = (float) context.getResources().getDimensionPixelSize(R.dimen.SoundBalanceFaderBalanceHintShiftY) / (float) (viewBaseHeight - 119);
    }

    /**
     * Returns a new Point with x as the column and y as the row, so changing it does not touch the
     * stored selection.
     */
    public Point getSelection() {
        return new Point(selectedColumn, selectedRow);
    }

    /**
     * Reads matrices from the matrix tracker.
     */
    class MatrixState {

        public float[] projectionMatrix = new float[16];
        public float[] modelViewMatrix = new float[16];

        public MatrixState() {

        }

        /**
         * Selects matrixMode on the tracker, then copies that mode's current 4×4 matrix into
         * matrix from offset 0.
         */
        private void loadMatrix(GlMatrixManager glHelper, int matrixMode, float[] matrix) {
            glHelper.setMatrixMode(matrixMode);
            glHelper.getMatrix(matrix, 0);
        }

        public void loadProjection(GlMatrixManager glHelper) {
            loadMatrix(glHelper, GL10.GL_PROJECTION, this.modelViewMatrix);
        }
    }

    /**
     * タッチ判定のための四角形.
     */
    class TouchQuad {

        PointF topLeft;
        PointF bottomLeft;
        PointF bottomRight;
        PointF topRight;

        /**
         * Tests a screen point against a four-sided cell outline whose left and right edges may
         * slant under perspective. It first checks a bounding box, then requires the point to lie
         * right of the line through topLeft and bottomRight and left of the line through
         * bottomLeft and topRight. As filled by buildHitAreas and updateHitQuad, topLeft is the
         * on-screen top-left corner, bottomLeft the top-right, bottomRight the bottom-left and
         * topRight the bottom-right.
         */
        public boolean contains(float x, float y) {
            boolean result = false;

            /* find the left and right x */
            float left = topLeft.x;

            // The left bound is the smaller x of the two left-side corners (topLeft and
            // bottomRight as filled here); the right bound below is the larger x of the two
            // right-side corners.
            if (bottomRight.x < left) {
                left = bottomRight.x;
            }

            float right = bottomLeft.x;

            if (topRight.x > right) {
                right = topRight.x;
            }

            /* find the top and bottom y */
            float top = topLeft.y;
            // Screen y grows downward, so top is the smaller value and bottom the larger.
            float bottom = bottomRight.y;

            /* determine if point is within y range */
            if (((int) (top - 0.5f) <= y) && ((int) (bottom + 0.5) >= y)) {
                /* determine if point is within x range */
                if (((int) (left - 0.5f) <= x) && ((int) (right + 0.5) >= x)) {
                    /* slope of the left edge */
                    float m1;

                    // A zero run means a vertical edge. m1 is then set to 0 as a marker, and the
                    // corner's x is used directly below instead of solving the line.
                    if ((bottomRight.x - topLeft.x) != 0) {
                        m1 = (bottomRight.y - topLeft.y) / (bottomRight.x - topLeft.x);
                    } else {
                        m1 = 0;
                    }

                    // Intercept of y = m1 * x + b1 through topLeft.
                    float b1 = topLeft.y - (m1 * topLeft.x);

                    /* slope of the right edge */
                    float m2;

                    if ((topRight.x - bottomLeft.x) != 0) {
                        m2 = (topRight.y - bottomLeft.y) / (topRight.x - bottomLeft.x);
                    } else {
                        m2 = 0;
                    }

                    float b2 = bottomLeft.y - (m2 * bottomLeft.x);

                    float leftUpperX;

                    /* x of the left edge at y */
                    if (m1 != 0) {
                        // Solves the left-edge line for x at the touch y. Example: an edge from
                        // (100, 50) to (90, 150) has m1 = -10 and b1 = 1050, so at y = 100 the
                        // edge is at x = 95.
                        leftUpperX = (y - b1) / m1;
                    } else {
                        leftUpperX = topLeft.x;
                    }

                    // Each int cast truncates after subtracting or adding 0.5, which for positive
                    // coordinates widens every edge test by up to about one pixel.
                    if ((int) (leftUpperX - 0.5f) <= x) {
                        float leftLowerX;

                        /* x of the right edge at y */
                        if (m2 != 0) {
                            leftLowerX = (y - b2) / m2;
                        } else {
                            leftLowerX = bottomLeft.x;
                        }

                        // The point lies between both slanted edges; result stays false if any
                        // earlier test failed.
                        if ((int) (leftLowerX + 0.5f) >= x) {
                            result = true;
                        }
                    }
                }
            }

            return result;
        }
    }

    /**
     * 選択中のセルからノブとヒントの位置を更新する.
     */
    private synchronized void updateSelection() {
        // Nothing to update until buildHitAreas has filled the point lists. projectedPoints is
        // read at the same offset, so it must hold the same cell count.
        if (pointValues.size() != 0) {
            // Row-major offset of the selected cell's x in both point lists.
            int index = (selectedRow * columnCount * 3) + (selectedColumn * 3);

            knobX = pointValues.get(index + 0);
            knobY = pointValues.get(index + 1);
            knobZ = pointValues.get(index + 2);
            selectionX = projectedPoints.get(index + 0);
            // Maps the window x to normalised device x as (x - w/2) / (w/2), so x = 0 gives -1 and
            // x = w gives 1.
            selectionX = (selectionX - (viewWidth / 2)) / (viewWidth / 2);
            selectionY = projectedPoints.get(index + 1);
            // Same mapping for y, written as -(h - y) + h/2 = y - h/2, because window y already
            // grows upward like device y. Example: h = 400 and y = 300 give 0.5.
            selectionY = -(viewHeight - selectionY);
            selectionY += (viewHeight / 2);
            selectionY /= viewHeight / 2;

            if (highlighted) {
                selectionY += hintShiftY;
            }
            /* keep the hint inside the top edge */
            if (selectionY + 0.53781515f > 1) {
                // 0.53781515 is the tooltip quad's height above its anchor, so 1 - 0.53781515 =
                // 0.46218485 puts the tooltip's top exactly on the top edge.
                selectionY = 0.46218485f;
            }
            // The hit quad needs the knob buffer. On the first call from onSurfaceChanged that
            // buffer is still null and updateHitQuad returns without a change.
            updateHitQuad();

            // Icon dimming depends on the anchor after the highlight shift and the clamp, so it
            // runs last.
            updateAlphas();
        }
    }

    /**
     * 中心からの距離を桁に分ける.
     */
    private void updateDigits() {
        // Distances are absolute; the direction comes from drawRowHints and drawColumnHints
        // comparing against the centre. Example: centre 5 and row 2 give 3, ones 3 and tens 0. A
        // distance of 12 gives ones 2 and tens 1.
        int diffRow = Math.abs(centerRow - selectedRow);
        /* 1の位を取得 */
        rowOnesDigit = diffRow % 10;
        rowTensDigit = ((diffRow / 10) % 10);

        int diffCol = Math.abs(centerColumn - selectedColumn);
        columnOnesDigit = diffCol % 10;
        columnTensDigit = ((diffCol / 10) % 10);
    }

    /**
     * Dims the speaker icons that the hint would cover.
     */
    private void updateAlphas() {

        // 0.26050422 is the icon row height 0.5294118 minus the icon half-height 0.26890758, and
        // 0.3125 is the icon half-width. So the front-left icon dims when the anchor is above the
        // icon's lower edge and left of its centre x plus that half-width. With aspectRatio 1 this
        // means selectionX < -0.275.
        if (selectionY > 0.26050422f && selectionX < -0.5875f / aspectRatio + 0.3125f) {
            leftAlpha = 0.5f;
        } else {
            leftAlpha = 1;
        }

        if (selectionY > 0.26050422f && selectionX > 0.5875f / aspectRatio - 0.3125f) {
            rightAlpha = 0.5f;
        } else {
            rightAlpha = 1;
        }

        // The lower band mirrors the upper one: the anchor must be below -0.26050422 and within
        // the x range of the rear-left, centre or rear-right icon.
        if (selectionY < -0.26050422f && selectionX < -0.6875f / aspectRatio + 0.3125f) {
            lowerLeftAlpha = 0.5f;
        } else {
            lowerLeftAlpha = 1;
        }

        // This test uses ±0.3125 without dividing by aspectRatio, because this icon is drawn at x
        // = 0.
        if (selectionY < -0.26050422f && ((selectionX >= -0.3125f) && (selectionX <= 0.3125f))) {
            centerAlpha = 0.5f;
        } else {
            centerAlpha = 1;
        }

        if (selectionY < -0.26050422f && selectionX > 0.6875f / aspectRatio - 0.3125f) {
            lowerRightAlpha = 0.5f;
        } else {
            lowerRightAlpha = 1;
        }

    }

    /**
     * ノブの四隅を画面座標に投影してタッチ領域を求める.
     */
    private synchronized void updateHitQuad() {
        // knobVertices is built in onSurfaceChanged after the first updateSelection call, so that
        // early call leaves hitQuad unchanged.
        if (knobVertices == null) {
            return;
        }
        int[] viewport = new int[4];
        float[] modelMatrix = new float[16];
        float[] projectionMatrix = new float[16];
        float[] vertices = new float[12];
        MatrixState matrixState = new MatrixState();
        TouchQuad quad;

        // The viewport covers the full surface, matching the glViewport set in onSurfaceChanged.
        viewport[0] = 0;
        viewport[1] = 0;
        viewport[2] = (int) viewWidth;
        viewport[3] = (int) viewHeight;

        // Matrices come from glHelper, which holds the camera set by the last setupCamera call,
        // and not from GL itself.
        matrixState.loadProjection(glHelper);
        matrixState.loadMatrix(glHelper, GL10.GL_MODELVIEW, modelMatrix);
        matrixState.loadMatrix(glHelper, GL10.GL_PROJECTION, projectionMatrix);

        // Copies the knob's local corners, then shifts each x and y by the selected cell's centre;
        // z stays as in the knob source.
        for (int i = 0; i < 12; i++) {
            vertices[i] = knobVertices.get(i);
        }

        int index = (selectedRow * (columnCount * 3)) + (selectedColumn * 3);

        vertices[0 * 3] += pointValues.get(index + 0);
        vertices[0 * 3 + 1] += pointValues.get(index + 1);

        vertices[1 * 3] += pointValues.get(index + 0);
        vertices[1 * 3 + 1] += pointValues.get(index + 1);

        vertices[2 * 3] += pointValues.get(index + 0);
        vertices[2 * 3 + 1] += pointValues.get(index + 1);

        vertices[3 * 3] += pointValues.get(index + 0);
        vertices[3 * 3 + 1] += pointValues.get(index + 1);

        float[] topLeft = new float[4];
        float[] bottomLeft = new float[4];
        float[] bottomRight = new float[4];
        float[] topRight = new float[4];

        // Corners are stored in the same roles as in buildHitAreas: local (-, +) is topLeft, (-,
        // -) goes to bottomRight, (+, +) to bottomLeft and (+, -) to topRight, which is what
        // TouchQuad.contains expects.
        GLU.gluProject(vertices[0 * 3], vertices[0 * 3 + 1], vertices[0 * 3 + 2], modelMatrix, 0, projectionMatrix, 0, viewport, 0, topLeft, 0);
        GLU.gluProject(vertices[1 * 3], vertices[1 * 3 + 1], vertices[1 * 3 + 2], modelMatrix, 0, projectionMatrix, 0, viewport, 0, bottomRight, 0);
        GLU.gluProject(vertices[2 * 3], vertices[2 * 3 + 1], vertices[2 * 3 + 2], modelMatrix, 0, projectionMatrix, 0, viewport, 0, bottomLeft, 0);
        GLU.gluProject(vertices[3 * 3], vertices[3 * 3 + 1], vertices[3 * 3 + 2], modelMatrix, 0, projectionMatrix, 0, viewport, 0, topRight, 0);
        quad = new TouchQuad();

        // gluProject measures y from the bottom of the viewport, so subtracting it from viewHeight
        // gives view pixels with y downward, like touch input.
        quad.topLeft = new PointF(topLeft[0], viewHeight - topLeft[1]);
        quad.bottomLeft = new PointF(bottomLeft[0], viewHeight - bottomLeft[1]);
        quad.bottomRight = new PointF(bottomRight[0], viewHeight - bottomRight[1]);
        quad.topRight = new PointF(topRight[0], viewHeight - topRight[1]);

        hitQuad = quad;

    }

    private void drawTopLabelIndicator(GL10 gl) {

        // Moves to the y of the first cell centre, which is row 0's y, in the camera space left by
        // setupCamera. pointValues must be filled first.
        gl.glTranslatef(0, pointValues.get(1), 0);

        float someScale = context.getResources().getDisplayMetrics().density;

        // Draws the texture of label 1, the second label string, on the quad from
        // buildIndicatorVertices.
        drawQuad(gl, indicatorVertices, labelTextures.get(indexBalanceTitle), labelTextureIds, indexBalanceTitle);
    }

    private void drawGrid(GL10 gl) {
        // Alpha and depth tests are enabled only for the grid and switched off again, so the later
        // flat layers draw over it regardless of depth.
        gl.glEnable(GL10.GL_ALPHA_TEST);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        // hintGroups + oneIndex is 3, the fourth bitmap loaded by loadIconTextures.
        drawQuad(gl, gridVertices, gridTexCoords, textureIds, (hintGroups + oneIndex));
        gl.glColor4f(1, 1, 1, 1);
        gl.glDisable(GL10.GL_ALPHA_TEST);
        gl.glDisable(GL10.GL_DEPTH_TEST);
    }

    private void drawTitle(GL10 gl) {
        // Translates to the right end of row 0 in camera space; the vertical label extends
        // rightward from there by its text height.
        gl.glTranslatef(titleX, titleY, 0);

        float someScale = context.getResources().getDisplayMetrics().density;

        drawQuad(gl, labelVertices, labelTextures.get(indexTitle), labelTextureIds, indexTitle);
    }

    /**
     * 選択位置のツールチップとヒントを描画する.
     */
    private void drawCursor(GL10 gl) {
        // applyOrtho2D reloads identity into both matrices, so any transform placed before a later
        // applyOrtho2D call is discarded. What counts for each draw is the translate and scale
        // after the last reset before it.
        applyOrtho2D(gl);

        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glScalef(scale * 1, scale * 1, 1);

        applyOrtho2D(gl);
        // Anchors the tooltip's bottom centre at the selected cell's projected position computed
        // in updateSelection.
        gl.glTranslatef(selectionX, selectionY, 0);

        gl.glScalef(scale * 1, scale * 1, 1);

        gl.glColor4f(1, 1, 1, 1);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Texture 2 is the third bitmap loaded by loadIconTextures.
        drawQuad(gl, cursorVertices, cursorTexCoords, textureIds, 2);

        applyOrtho2D(gl);

        // Hint and digit quads are built in sizes already divided by scale, so this scale brings
        // them back to their pixel size around the same anchor.
        gl.glTranslatef(selectionX, selectionY, 0);
        gl.glScalef(scale, scale, 1);

        // Row hints use the first text line and column hints the second, so the two lines stack
        // under the tooltip's top.
        drawRowHints(gl, selectedRow);
        drawColumnHints(gl, selectedColumn);

        gl.glColor4f(1, 1, 1, 1);

    }

    /**
     * 前方スピーカーのアイコンを描画する.
     */
    private void drawFrontIcons(GL10 gl) {
        // Each icon starts from a fresh ortho reset, so the icons do not accumulate each other's
        // transforms.
        applyOrtho2D(gl);
        gl.glScalef(scale * 1, scale * 1, 1);

        // Shifts the icons by the camera's vertical offset so they move with the grid.
        gl.glTranslatef(0, cameraY, 0);

        // This alpha multiplies the texture, because drawQuad disables the color array and GL's
        // default texture environment modulates by the current color.
        gl.glColor4f(1, 1, 1, leftAlpha);
        // Icon centres are given in base-layout units and divided by aspectRatio. Example:
        // aspectRatio 1.2 puts this icon at x ≈ -0.4896.
        gl.glTranslatef(-0.5875f / aspectRatio, 0.5294118f, 0);
        // Dividing the x scale by aspectRatio keeps the icon's proportions when the surface is
        // wider than the base layout.
        gl.glScalef(iconScaleA / aspectRatio, iconScaleA, iconScaleA);

        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        drawQuad(gl, frontLeftVertices, frontLeftTexCoords, textureIds, 4);

        applyOrtho2D(gl);

        gl.glScalef(scale * 1, scale * 1, 1);

        gl.glTranslatef(0, cameraY, 0);

        gl.glColor4f(1, 1, 1, rightAlpha);
        gl.glTranslatef((0.5875f / aspectRatio), 0.5294118f, 0);
        gl.glScalef(iconScaleB / aspectRatio, iconScaleB, iconScaleB);

        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        drawQuad(gl, frontRightVertices, frontRightTexCoords, textureIds, 5);

        gl.glColor4f(1, 1, 1, 1);
    }

    /**
     * 後方スピーカーとサブウーファーのアイコンを描画する.
     */
    private void drawRearIcons(GL10 gl) {
        // Same per-icon pattern as drawFrontIcons, for the three lower icons: rear-left, the
        // centre icon at x = 0, then rear-right.
        applyOrtho2D(gl);
        gl.glScalef(scale * 1, scale * 1, 1);
        gl.glTranslatef(0, cameraY, 0);

        gl.glColor4f(1, 1, 1, lowerLeftAlpha);
        gl.glTranslatef(-0.6875f / aspectRatio, -0.5294118f, 0);

        gl.glScalef(iconScaleC / aspectRatio, iconScaleC, iconScaleC);

        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        drawQuad(gl, rearLeftVertices, rearLeftTexCoords, textureIds, 6);

        applyOrtho2D(gl);
        gl.glScalef(scale * 1, scale * 1, 1);
        gl.glTranslatef(0, cameraY, 0);

        gl.glColor4f(1, 1, 1, centerAlpha);
        gl.glTranslatef(0, -0.5294118f, 0);
        gl.glScalef(iconScaleD / aspectRatio, iconScaleD, iconScaleD);

        drawQuad(gl, subwooferVertices, subwooferTexCoords, textureIds, 7);

        applyOrtho2D(gl);
        gl.glScalef(scale * 1, scale * 1, 1);
        gl.glTranslatef(0, cameraY, 0);

        gl.glColor4f(1, 1, 1, lowerRightAlpha);
        gl.glTranslatef(0.6875f / aspectRatio, -0.5294118f, 0);
        gl.glScalef(iconScaleE / aspectRatio, iconScaleE, iconScaleE);

        drawQuad(gl, rearRightVertices, rearRightTexCoords, textureIds, 8);

        gl.glColor4f(1, 1, 1, 1);
    }

    /**
     * テクスチャラベルを作成します.
     * 
     * @param gl
     *            コンテキストへの参照.
     * @param text
     *            テキストを表示する.
     * @param textureIndex
     *            テクスチャのID.
     * @param labelPosition
     *            ラベルのインデックス.
     */
    private void createLabelTexture(GL10 gl, String text, int textureIndex, int labelPosition) {

        int width = 0;
        int height = 0;
        float textWidth = 0;
        float textHeight = 0;
        Bitmap tmp = null;

        // The texture bound here receives the bitmap uploaded by texImage2D below.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIndex);

        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);

        Paint fontpaint = new Paint();

        fontpaint.setAntiAlias(true);
        fontpaint.setDither(true);
        fontpaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Labels 0 and 1 use one color resource and all other labels use another; the text size
        // resource is the same in both branches.
        if ((labelPosition == labelIndexFader) || (labelPosition == labelIndexBalance)) {
            fontpaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.Font_Size_n));

            // getColor(int, Theme) exists from API level 23; older releases use the
            // single-argument form.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                fontpaint.setColor(context.getResources().getColor(R.color.Font_Color_100_Enable));
            } else {
                fontpaint.setColor(context.getResources().getColor(R.color.Font_Color_100_Enable, null));
            }
        } else {
            fontpaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.Font_Size_n));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                fontpaint.setColor(context.getResources().getColor(R.color.Font_Color_001_Enable));
            } else {
                fontpaint.setColor(context.getResources().getColor(R.color.Font_Color_001_Enable, null));
            }
        }

        Paint.FontMetrics fm = fontpaint.getFontMetrics();

        // The height uses the font's bottom-minus-top extent rather than the glyph bounds, so
        // every label drawn with this paint has the same height.
        textWidth = fontpaint.measureText(text);
        textHeight = fm.bottom - fm.top;

        Rect rect = new Rect(0, 0, (int) textWidth, (int) textHeight);

        // labelSizes grows by one entry per call, so a label's index is its position in the call
        // order of createLabelTextures.
        labelSizes.add(rect);

        width = (int) textWidth;
        height = (int) textHeight;

        // Both sides are rounded up to powers of two for the texture. Example: 50 × 20 text gives
        // 64 and 32, then the square step makes both 64.
        width = roundUpToPowerOfTwo(2, width);
        height = roundUpToPowerOfTwo(2, height);

        /* square texture */
        width = width < height ? height : width;
        height = height < width ? width : height;

        tmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmp);

        // Placing the baseline at |ascent| puts the top of the ascent on the bitmap's first row
        // and the text's left edge on column 0, so the texture coordinates below can start at (0,
        // 0).
        canvas.drawText(text, 0, Math.abs(fontpaint.getFontMetrics().ascent), fontpaint);

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, tmp, 0);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // drawQuad sets linear min and mag filters again before each draw, so these values are
        // replaced at draw time.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);

        // texImage2D has copied the pixels into GL, so the bitmap can be freed.
        tmp.recycle();

        float tmp1 = height;
        float tmp2 = 0;

        // Texture coordinates cover only the text's part of the square. With the 50 × 20 example,
        // v = 20 / 64 = 0.3125 and u = 50 / 64 = 0.78125; dividing by height equals dividing by
        // width here because the bitmap is square.
        tmp2 = textHeight / tmp1;
        tmp1 = (float) textWidth / height;

        // The order (0,0), (0,v), (u,0), (u,v) matches the strip order of the quads the labels are
        // drawn on.
        float[] texCoords = {0, 0, 0, tmp2, tmp1, 0, tmp1, tmp2};

        labelTextures.add(toFloatBuffer(texCoords));
    }

    public static void applyPerspective(GlMatrixManager glHelper, float fov, float aspect, float near, float far) {
        // fov * π / 360 is half the field of view in radians, so top = near · tan(fov / 2). With
        // fov 45 and near 1, top ≈ 0.4142 and left/right are that times aspect, the same frustum
        // GLU.gluPerspective sets in setupCamera.
        float top = near * (float) Math.tan(fov * (Math.PI / 360.0f));
        float bottom = -top;
        float left = bottom * aspect;
        float right = top * aspect;

        glHelper.frustum(left, right, bottom, top, near, far);
    }

    /**
     * 中央の行と列を設定する.
     */
    private void resetCenter() {
        // Integer division: 11 rows give centre 5. An even count such as 10 also gives 5, the
        // second of the two middle indices.
        centerRow = rowCount / 2;
        centerColumn = columnCount / 2;
        iconScaleA = 1.0f;
        iconScaleB = 1.0f;
        iconScaleC = 1.0f;
        iconScaleE = 1.0f;
        iconScaleD = 1.0f;
    }

    private synchronized void buildTitleVertices(GL10 gl) {

        float[] vertices = new float[12];

        // When pointValues is empty, titleX and titleY keep their previous values and only the
        // quad is rebuilt.
        if (pointValues.size() != 0) {
            // Offset of the last cell in row 0, the top-right cell.
            int index = ((columnCount - 1) * 3);

            // Stops without building labelVertices when the point lists were built for fewer
            // columns than columnCount now holds.
            if (index >= projectedPoints.size()) {
                return;
            }
            titleX = pointValues.get(index + 0);
            titleY = 0.0f;

        }

        // The label is drawn turned a quarter turn, so its pixel width is converted by half the
        // view height and its height by half the view width, both enlarged by 1.3.
        float labelWidth = ((float) labelSizes.get(indexTitle).width() / (float) (viewHeight / 2)) * 1.3f;
        float labelHeight = ((float) labelSizes.get(indexTitle).height() / (float) (viewWidth / 2)) * 1.3f;

        // Corners in strip order are (h, w/2), (0, w/2), (h, -w/2), (0, -w/2). Paired with the
        // texture coordinates, this puts the text's left end at the top with its top facing +x, so
        // it reads downward.
        vertices[0] = labelHeight;
        vertices[1] = labelWidth / 2;
        vertices[2] = 0.0f;

        vertices[3] = 0.0f;
        vertices[4] = vertices[1];
        vertices[5] = 0.0f;

        vertices[6] = vertices[0];
        vertices[7] = -labelWidth / 2;
        vertices[8] = 0.0f;

        vertices[9] = vertices[3];
        vertices[10] = vertices[7];
        vertices[11] = 0.0f;

        labelVertices = toFloatBuffer(vertices);

    }

    private FloatBuffer toFloatBuffer(float[] array) {
        // GL pointer calls read native memory, so the buffer is direct, 4 bytes per float, in the
        // platform byte order. Position 0 makes GL read from the first value.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 4);
        FloatBuffer floatBuffer;

        byteBuffer.order(ByteOrder.nativeOrder());
        floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(array);
        floatBuffer.position(0);
        return floatBuffer;
    }

    /**
     * create the buffers used to render a direction hint label.
     */
    void buildEdgeHint(int labelPosition, int directionIndex) {
        float paddingHalfX;
        float marginHalfX;
        float marginHalfY;
        float labelHalfX;
        float labelHalfY;
        float topY;
        float[] vertices = new float[12];

        // Vertical offsets are converted by half the view height and are not divided by scale.
        // Widths and the label height are divided by scale to cancel the glScalef(scale) applied
        // when the hints are drawn.
        topY = (float) context.getResources().getDimensionPixelSize(R.dimen.SoundSettingsFB_HintTextTopOffset) / (float) (viewHeight / 2);
        marginHalfY = (float) context.getResources().getDimensionPixelSize(R.dimen.SoundSettingsFB_HintTextVOffset) / (float) (viewHeight / 2);
        paddingHalfX = (float) context.getResources().getDimensionPixelSize(R.dimen.SoundBalanceFaderHintDirWidth) / (float) scale / (float) (viewWidth / 2);

        marginHalfX = ((float) context.getResources().getDimensionPixelSize(R.dimen.SoundBalanceFaderHintValueWidth) / (float) scale / (float) (viewWidth / 2));

        labelHalfX = labelSizes.get(labelPosition).width() / (float) scale / (float) (viewWidth / 2);
        labelHalfY = labelSizes.get(labelPosition).height() / (float) scale / (float) (viewHeight / 2);

        // The hint line is dirWidth + valueWidth wide and centred on the anchor; the value column
        // takes its right part, and this label is right-aligned against it. Example in device
        // units: a 0.3 + 0.2 line and a 0.25 label give 0.25 - 0.2 - 0.25 = -0.2, so the quad
        // spans -0.2 to 0.05.
        float paddingX = (float) ((float) (paddingHalfX + marginHalfX) / 2) - marginHalfX - labelHalfX;

        vertices[0] = paddingX;
        // The first text line starts topY below the tooltip's top edge.
        vertices[1] = cursorVerticesSource[1] - topY;
        vertices[2] = originX;

        vertices[3] = vertices[0];
        vertices[4] = vertices[1] - labelHalfY;
        vertices[5] = originX;

        vertices[6] = vertices[0] + labelHalfX;
        vertices[7] = vertices[1];
        vertices[8] = originX;

        vertices[9] = vertices[6];
        vertices[10] = vertices[4];
        vertices[11] = originX;

        FloatBuffer vertexBuffer = toFloatBuffer(vertices);

        // Slot 0 holds the first text line, which drawRowHints reads.
        hintBuffers[directionIndex][0] = vertexBuffer;

        /* second line, below the first */
        vertices[1] = vertices[4] - marginHalfY;
        // Reuses the same x values; slot 1 is read by drawColumnHints.
        vertices[4] = vertices[1] - labelHalfY;
        vertices[7] = vertices[1];
        vertices[10] = vertices[4];

        vertexBuffer = toFloatBuffer(vertices);
        hintBuffers[directionIndex][oneIndex] = vertexBuffer;

    }

    /**
     * ヒントバッファ.
     * 
     * @param gl
     *            コンテキストへの参照.
     */
    void buildHintBuffers(GL10 gl) {
        float marginHalfY;
        float labelHalfX;
        float labelHalfY;
        float topY;
        float[] vertices = new float[12];
        FloatBuffer vertexBuffer;

        topY = (float) context.getResources().getDimensionPixelSize(R.dimen.SoundSettingsFB_HintTextTopOffset) / (float) (viewHeight / 2);
        marginHalfY = (float) context.getResources().getDimensionPixelSize(R.dimen.SoundSettingsFB_HintTextVOffset) / (float) (viewHeight / 2);
        labelHalfX = (float) labelSizes.get(labelIndexCenter).width() / (float) scale / (float) (viewWidth / 2);
        labelHalfY = labelSizes.get(labelIndexCenter).height() / (float) scale / (float) (viewHeight / 2);

        // The centre label is centred on the anchor, starting at minus half its width.
        float original = -labelHalfX / 2;

        vertices[0] = original;
        vertices[1] = cursorVerticesSource[1] - topY;
        vertices[2] = originX;

        vertices[3] = vertices[0];
        vertices[4] = vertices[1] - labelHalfY;
        vertices[5] = originX;

        vertices[6] = vertices[0] + labelHalfX;
        vertices[7] = vertices[1];
        vertices[8] = originX;

        vertices[9] = vertices[6];
        vertices[10] = vertices[4];
        vertices[11] = originX;

        vertexBuffer = toFloatBuffer(vertices);
        // For direction 0, slot 0 is the centre text of the row hint and slot 1 the centre text of
        // the column hint.
        hintBuffers[0][0] = vertexBuffer;

        vertices[1] = vertices[4] - marginHalfY;
        vertices[4] = vertices[1] - labelHalfY;
        vertices[7] = vertices[1];
        vertices[10] = vertices[4];

        vertexBuffer = toFloatBuffer(vertices);
        hintBuffers[0][oneIndex] = vertexBuffer;

        // Direction slots 1 and 2 serve the column hints (left, right), and 3 and 4 the row hints
        // (front, rear), matching drawColumnHints and drawRowHints.
        buildEdgeHint(labelIndexLeft, oneIndex);

        buildEdgeHint(labelIndexRight, twoIndex);

        /* build the front and rear hint marks */
        buildEdgeHint(labelIndexFront, threeIndex);

        buildEdgeHint(labelIndexRear, fourIndex);

        // Digits 0 to 9 are labels 7 to 16. Each value gets ones and tens quads on both text
        // lines.
        for (int i = 0; i < 10; i++) {
            int digitPosition = i + digitIndexBase;

            buildOnesDigitBuffers(digitPosition, i);
            buildTensDigitBuffers(digitPosition, i);
        }

    }

    void buildTensDigitBuffers(int labelPosition, int position) {

        float paddingHalfX;
        float marginHalfX;
        float marginHalfY;
        float labelHalfX;
        float labelHalfY;
        float topY;
        float[] vertices = new float[12];

        topY = (float) context.getResources().getDimensionPixelSize(R.dimen.SoundSettingsFB_HintTextTopOffset) / (float) (viewHeight / 2);
        marginHalfY = (float) context.getResources().getDimensionPixelSize(R.dimen.SoundSettingsFB_HintTextVOffset) / (float) (viewHeight / 2);
        // Sums the direction and value widths, then divides by scale once for both.
        paddingHalfX = ((float) context.getResources().getDimensionPixelSize(R.dimen.SoundBalanceFaderHintDirWidth) / (float) (viewWidth / 2));
        paddingHalfX += ((float) context.getResources().getDimensionPixelSize(R.dimen.SoundBalanceFaderHintValueWidth) / (float) (viewWidth / 2));
        paddingHalfX /= scale;

        labelHalfX = (float) labelSizes.get(labelPosition).width() / (float) scale / (float) (viewWidth / 2);
        // Width of the digit-0 label, used as the room reserved for the ones digit.
        marginHalfX = (float) labelSizes.get(digitIndexBase).width() / (float) scale / (float) (viewWidth / 2);
        labelHalfY = labelSizes.get(labelPosition).height() / (float) scale / (float) (viewHeight / 2);

        /* the tens digit sits left of the ones digit */
        float paddingX = (float) ((float) paddingHalfX / 2) - marginHalfX - labelHalfX;

        // The tens digit's right edge lands one digit-0 width left of the line's right edge, which
        // is where the ones digit starts when it is as wide as 0.
        vertices[0] = paddingX;
        vertices[1] = cursorVerticesSource[1] - topY;
        vertices[2] = originX;

        vertices[3] = vertices[0];
        vertices[4] = vertices[1] - labelHalfY;
        vertices[5] = originX;

        vertices[6] = vertices[0] + labelHalfX;
        vertices[7] = vertices[1];
        vertices[8] = originX;

        vertices[9] = vertices[6];
        vertices[10] = vertices[4];
        vertices[11] = originX;

        FloatBuffer vertexBuffer = toFloatBuffer(vertices);

        tensDigitBuffers[position][0] = vertexBuffer;

        vertices[1] = vertices[4] - marginHalfY;
        vertices[4] = vertices[1] - labelHalfY;
        vertices[7] = vertices[1];
        vertices[10] = vertices[4];

        vertexBuffer = toFloatBuffer(vertices);
        tensDigitBuffers[position][oneIndex] = vertexBuffer;

    }

    void buildOnesDigitBuffers(int labelPosition, int position) {
        float paddingHalfX;
        float marginHalfY;
        float labelHalfX;
        float labelHalfY;
        float topY;
        float[] vertices = new float[12];

        topY = (float) context.getResources().getDimensionPixelSize(R.dimen.SoundSettingsFB_HintTextTopOffset) / (float) (viewHeight / 2);
        marginHalfY = (float) context.getResources().getDimensionPixelSize(R.dimen.SoundSettingsFB_HintTextVOffset) / (float) (viewHeight / 2);
        paddingHalfX = (float) context.getResources().getDimensionPixelSize(R.dimen.SoundBalanceFaderHintDirWidth) / (float) (viewWidth / 2);
        paddingHalfX += ((float) context.getResources().getDimensionPixelSize(R.dimen.SoundBalanceFaderHintValueWidth) / (float) (viewWidth / 2));
        paddingHalfX /= scale;

        labelHalfX = (float) labelSizes.get(labelPosition).width() / (float) scale / (float) (viewWidth / 2);
        labelHalfY = labelSizes.get(labelPosition).height() / (float) scale / (float) (viewHeight / 2);

        // The ones digit is right-aligned to the hint line's right edge, at half the total width.
        float paddingX = (float) ((float) paddingHalfX / 2) - labelHalfX;

        vertices[0] = paddingX;
        vertices[1] = cursorVerticesSource[1] - topY;
        vertices[2] = originX;

        vertices[3] = vertices[0];
        vertices[4] = vertices[1] - labelHalfY;
        vertices[5] = originX;

        vertices[6] = vertices[0] + labelHalfX;
        vertices[7] = vertices[1];
        vertices[8] = originX;

        vertices[9] = vertices[6];
        vertices[10] = vertices[4];
        vertices[11] = originX;

        FloatBuffer vertexBuffer = toFloatBuffer(vertices);

        onesDigitBuffers[position][0] = vertexBuffer;

        vertices[1] = vertices[4] - marginHalfY;
        vertices[4] = vertices[1] - labelHalfY;
        vertices[7] = vertices[1];
        vertices[10] = vertices[4];

        vertexBuffer = toFloatBuffer(vertices);
        onesDigitBuffers[position][oneIndex] = vertexBuffer;
    }

    /**
     * ツールチップのバッファ.
     * 
     * @param gl
     *            コンテキストへの参照.
     */
    void buildCursorBuffers(GL10 gl) {

        float[] vertices = new float[12];

        // The tooltip is 0.4 wide in base units, centred on the anchor and narrowed by
        // aspectRatio. Its bottom is at the anchor, so it extends upward by 0.53781515. Example:
        // aspectRatio 1.25 gives x from -0.16 to 0.16.
        vertices[0] = -0.2f / aspectRatio;
        vertices[1] = 0.53781515f;
        vertices[2] = originX;

        vertices[3] = vertices[0];
        vertices[4] = originY;
        vertices[5] = originX;

        vertices[6] = vertices[0] + 0.4f / aspectRatio;
        vertices[7] = vertices[1];
        vertices[8] = originX;
        vertices[9] = vertices[6];
        vertices[10] = originY;
        vertices[11] = 0.0f;

        cursorVertices = toFloatBuffer(vertices);
        cursorTexCoords = toFloatBuffer(cursorTexCoordsSource);
    }

    /**
     * スピーカーアイコンのバッファ.
     * 
     * @param gl
     *            コンテキストへの参照.
     */
    void buildIconBuffers(GL10 gl) {

        // Each icon gets its own direct buffers, though all five start from the same geometry and
        // full-image coordinates.
        frontLeftVertices = toFloatBuffer(iconVerticesSource);
        frontLeftTexCoords = toFloatBuffer(iconTexCoordsSource);

        frontRightVertices = toFloatBuffer(iconVerticesSource);
        frontRightTexCoords = toFloatBuffer(iconTexCoordsSource);

        rearLeftVertices = toFloatBuffer(iconVerticesSource);
        rearLeftTexCoords = toFloatBuffer(iconTexCoordsSource);

        subwooferVertices = toFloatBuffer(iconVerticesSource);

        subwooferTexCoords = toFloatBuffer(iconTexCoordsSource);
        rearRightVertices = toFloatBuffer(iconVerticesSource);
        rearRightTexCoords = toFloatBuffer(iconTexCoordsSource);
    }

    void buildKnobBuffers(GL10 gl) {
        knobVertices = toFloatBuffer(knobVerticesSource);
        // The knob reuses the icons' full-image texture coordinates.
        knobTexCoords = toFloatBuffer(iconTexCoordsSource);
    }

    /**
     * 2D 正射影に切り替える.
     */
    void applyOrtho2D(GL10 gl) {

        // An orthographic range of -1 to 1 on both axes with an identity model-view lets the 2D
        // layers use normalised device coordinates directly.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluOrtho2D(gl, -1, 1, -1, 1);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glScalef(1, 1, 1);
        gl.glTranslatef(0, 0, 0);
        gl.glRotatef(0, 1, 0, 0);

    }

    /**
     * Sets up the perspective camera in GL and mirrors it in the matrix tracker.
     */
    void setupCamera(GL10 gl) {

        // GL and glHelper receive the same steps in the same order. buildHitAreas may fall back to
        // glHelper and updateHitQuad always reads it, so the hit areas line up with the drawing
        // only while both stay identical.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        GLU.gluPerspective(gl, 45f, aspectRatio, 1f, 5.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);

        gl.glLoadIdentity();

        // These apply to vertices in reverse order: the grid is first tilted by cameraZ degrees
        // around the x axis, then moved by cameraX, cameraY and cameraDepth, then scaled.
        gl.glScalef(scale * 1, scale * 1, 1);

        gl.glTranslatef(cameraX, cameraY, cameraDepth);
        gl.glRotatef(cameraZ, 1, 0, 0);

        glHelper.setMatrixMode(GL10.GL_PROJECTION);
        glHelper.loadIdentity();

        // applyPerspective builds the same frustum as the GLU.gluPerspective call above.
        applyPerspective(glHelper, 45f, aspectRatio, 1f, 5.0f);

        glHelper.setMatrixMode(GL10.GL_MODELVIEW);
        glHelper.loadIdentity();

        glHelper.scale(scale * 1, scale * 1, 1);

        glHelper.translate(cameraX, cameraY, cameraDepth);
        glHelper.rotate(cameraZ, 1, 0, 0);

    }

    /**
     * 各セルの位置とタッチ領域を作成します.
     * 
     * @param gl
     *            コンテキストへの参照.
     */
    synchronized void buildHitAreas(GL10 gl) {
        int[] viewport = new int[4];
        float[] modelViewMatrix = new float[16];
        float[] projectionMatrix = new float[16];
        float[] output = new float[4];

        float x;
        float y;
        float z;

        // Marked ready before building, so onDrawFrame skips this rebuild until resizeGrid clears
        // the flag.
        gridReady = true;

        MatrixState matrixState = new MatrixState();

        // Reads the viewport and the matrices held by the current GL state; callers set the camera
        // first, so these are the camera matrices.
        if (gl instanceof GL11) {
            GL11 gl11 = (GL11) gl;

            gl11.glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
            gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelViewMatrix, 0);
            gl11.glGetFloatv(GL11.GL_PROJECTION_MATRIX, projectionMatrix, 0);

            int error = gl11.glGetError();

            /* fall back to the tracked matrices */
            if (error != GL11.GL_NO_ERROR) {
                viewport[0] = 0;
                viewport[1] = 0;
                viewport[2] = (int) viewWidth;
                viewport[3] = (int) viewHeight;

                matrixState.loadProjection(glHelper);
                matrixState.loadMatrix(glHelper, GL10.GL_MODELVIEW, modelViewMatrix);
                matrixState.loadMatrix(glHelper, GL10.GL_PROJECTION, projectionMatrix);
            }
        }

        // All three lists are rebuilt from scratch for the current rowCount and columnCount.
        pointValues.clear();
        projectedPoints.clear();

        hitAreas.clear();

        // 1.7375 is 2 × (0.93125 - 0.0625) and 1.7142857 is 2 × (0.90756303 - 0.05042017), so the
        // cell centres span the grid quad minus its margins. With 11 columns the step is 0.17375,
        // running from x = -0.86875 to 0.86875.
        float widthStepSize = 1.7375f / (columnCount - 1);
        float heightStepSize = 1.7142857f / (rowCount - 1);

        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                x = j * widthStepSize + -0.93125f + 0.0625f;
                // Rows run from the top: row 0 is highest, and y falls by heightStepSize per row.
                y = 0.90756303f - i * heightStepSize - 0.0f - 0.05042017f;
                z = 0.0f;

                pointValues.add(x);
                pointValues.add(y);
                pointValues.add(z);

                // output receives window x, y and depth. All three are stored, but readers of
                // projectedPoints use only x and y.
                GLU.gluProject(x, y, z, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, output, 0);

                projectedPoints.add(output[0]);
                projectedPoints.add(output[1]);
                projectedPoints.add(output[2]);
            }
        }

        /* the outer cells get a larger touch area */
        float widthPaddingRatio = touchAreaPadding / (viewWidth / 2);
        // Pixel padding becomes a fraction of half the view and is added in grid units to the
        // cell's half-step, on the outer sides only.
        float heightPaddingRatio = touchAreaPadding / (viewHeight / 2);

        for (int i = 0; i < rowCount; i++) {
            float innerRowTopRatio = 0;
            float innerRowBottomRatio = 0;

            // Only the first row's top corners and the last row's bottom corners get the padding.
            // With a single row only the top corners get it, because the else branch is skipped.
            if (i == 0) {
                innerRowTopRatio = heightPaddingRatio;
            } else if (i == rowCount - 1) {
                innerRowBottomRatio = heightPaddingRatio;
            }

            for (int j = 0; j < columnCount; j++) {
                int index = ((i * columnCount) * 3) + (j * 3);
                TouchQuad quad = new TouchQuad();
                float innerColLeftRatio = 0;
                float innerColRightRatio = 0;

                if (j == 0) {
                    innerColLeftRatio = widthPaddingRatio;
                } else if (j == columnCount - 1) {
                    innerColRightRatio = widthPaddingRatio;
                }

                z = pointValues.get(index + 2);

                // Each corner is the cell centre moved half a step, plus any padding, in x and y,
                // then projected and flipped to view pixels. This one is the top-left corner.
                x = pointValues.get(index + 0);
                x -= (widthStepSize / 2) + innerColLeftRatio;
                y = pointValues.get(index + 1);
                y += (heightStepSize / 2) + innerRowTopRatio;
                GLU.gluProject(x, y, z, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, output, 0);
                quad.topLeft = new PointF(output[0], viewHeight - output[1]);

                // Top-right corner, stored in bottomLeft.
                x = pointValues.get(index + 0);
                x += (widthStepSize / 2) + innerColRightRatio;
                y = pointValues.get(index + 1);
                y += (heightStepSize / 2) + innerRowTopRatio;
                GLU.gluProject(x, y, z, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, output, 0);
                quad.bottomLeft = new PointF(output[0], viewHeight - output[1]);

                // Bottom-left corner, stored in bottomRight.
                x = pointValues.get(index + 0);
                x -= (widthStepSize / 2) + innerColLeftRatio;
                y = pointValues.get(index + 1);
                y -= (heightStepSize / 2) + innerRowBottomRatio;
                GLU.gluProject(x, y, z, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, output, 0);
                quad.bottomRight = new PointF(output[0], viewHeight - output[1]);

                // Bottom-right corner, stored in topRight.
                x = pointValues.get(index + 0);
                x += (widthStepSize / 2) + innerColRightRatio;
                y = pointValues.get(index + 1);
                y -= (heightStepSize / 2) + innerRowBottomRatio;
                GLU.gluProject(x, y, z, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, output, 0);
                quad.topRight = new PointF(output[0], viewHeight - output[1]);

                hitAreas.add(quad);
            }
        }
    }

    /**
     * 選択セルを設定します.
     * 
     * @param column
     *            the column.
     * @param row
     *            the row.
     */
    public void selectCell(int column, int row) {
        // Clamps into [0, count - 1], and a count of 0 or less gives 0. Example: column 15 on 11
        // columns selects 10, and -3 selects 0.
        if (column >= columnCount) {
            selectedColumn = columnCount - 1;

            if (selectedColumn < 0) {
                selectedColumn = 0;
            }
        } else if (column >= 0) {
            selectedColumn = column;
        } else {
            selectedColumn = 0;
        }

        if (row >= rowCount) {
            selectedRow = rowCount - 1;

            if (selectedRow < 0) {
                selectedRow = 0;
            }
        } else if (row >= 0) {
            selectedRow = row;
        } else {
            selectedRow = 0;
        }

        // Recomputes the knob, anchor, hit quad and alphas, then the distance digits used by the
        // hints.
        updateSelection();
        updateDigits();
    }

    /**
     * 新しいグリッドレイアウトに変更します.
     * 
     * @param width
     *            the width.
     * @param height
     *            the height.
     */
    public synchronized void resizeGrid(int width, int height) {
        // Keeps the selection at the same relative position, rounded half up and capped at the
        // last index. Example: going from 11 to 21 columns with column 5 selected gives (int)(5 ×
        // 21 / 11 + 0.5) = 10.
        if (columnCount != width) {
            selectedColumn = Math.min(width - 1, (int) (selectedColumn * ((float) width / columnCount) + 0.5f));

            if (columnCount < 0) {
                columnCount = 1;
            } else {
                columnCount = width;
            }

            // Cell points and hit areas are rebuilt on the next frame; until then onTouch sees a
            // size mismatch.
            gridReady = false;
        }

        if (rowCount != height) {
            selectedRow = Math.min(height - 1, (int) (selectedRow * ((float) height / rowCount) + 0.5f));

            if (rowCount < 0) {
                rowCount = 1;
            } else {
                rowCount = height;
            }

            gridReady = false;
        }

        // The centre moves with the new size right away. The distance digits keep their old values
        // until selectCell, onTouch or onSurfaceChanged recomputes them.
        if (!gridReady) {
            resetCenter();
        }
    }

    /**
     * @param highlighted
     *            the new state.
     * @return 1 when switched on, 2 when switched off, -1 when unchanged.
     */
    public int setHighlighted(boolean highlighted) {
        int result;

        // The new flag takes effect at the next updateSelection, where hintShiftY is applied, and
        // at the next drawKnob.
        if (!this.highlighted && highlighted) {
            this.highlighted = highlighted;
            result = 1;
        } else if (this.highlighted && !highlighted) {
            this.highlighted = highlighted;
            result = 2;
        } else {
            this.highlighted = highlighted;
            result = -1;
        }

        return result;
    }

    public void setOverlayVisible(boolean visible) {
        overlayVisible = visible;
    }

    /**
     * タッチされたセルを選択します.
     * 
     * @param event
     *            the motion event.
     * @return true if a cell was hit.
     */
    public synchronized boolean onTouch(MotionEvent event) {
        // Touch coordinates are view pixels with y downward, the same space the hit quads were
        // stored in.
        float x = event.getX();
        float y = event.getY();

        // hitAreas is empty, or sized for the old grid after resizeGrid, until buildHitAreas runs;
        // then no cell can be hit.
        if (hitAreas.size() != 0 && hitAreas.size() == rowCount * columnCount) {
            // Scans in row-major order and takes the first quad that contains the point, so where
            // padded or tolerant edges overlap, the earlier cell wins.
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columnCount; j++) {
                    TouchQuad quad = hitAreas.get(i * columnCount + j);

                    if (quad.contains(x, y)) {
                        selectedColumn = j;
                        selectedRow = i;

                        updateSelection();
                        updateDigits();

                        return true;
                    }
                }
            }
        }

        // On a miss the selection is unchanged, but the derived knob and anchor values are
        // refreshed.
        updateSelection();

        return false;
    }

    void loadIconTextures(GL10 gl) {

        // This order sets the texture index used by the draw calls: 0 and 1 for the knob, 2 for
        // the tooltip, 3 for the grid, and 4 to 8 for the five icons in drawing order.
        int[] resourceIds = {R.drawable.ap_am_point_nr, R.drawable.ap_am_point_pr, R.drawable.ap_am_tooltip_big, R.drawable.ap_am_fad_bal_scale, R.drawable.ap_am_fad_bal_fl, R.drawable.ap_am_fad_bal_fr, R.drawable.ap_am_fad_bal_rl, R.drawable.ap_am_fad_bal_sw, R.drawable.ap_am_fad_bal_rr,};

        gl.glGenTextures(textureIdCount, textureIds, 0);

        BitmapFactory.Options opt = new BitmapFactory.Options();

        // Decodes each bitmap at its own pixel size, without density scaling.
        opt.inScaled = false;

        for (int i = 0; i < textureIdCount; i++) {
            Bitmap tmp = BitmapFactory.decodeResource(context.getResources(), resourceIds[i], opt);

            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[i]);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, tmp, 0);

            // drawQuad replaces the repeat wrapping with clamp-to-edge at draw time.
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

            tmp.recycle();
        }
    }

    /**
     * テキストラベルと数字のテクスチャを作成します.
     * 
     * @param gl
     *            コンテキストへの参照.
     */
    void createLabelTextures(GL10 gl) {

        // Clearing labelTextures restarts its positions at 0. Labels 0 to 6 are then appended from
        // strings and 7 to 16 from the digits, matching the label index constants.
        labelTextures.clear();

        int[] resourceIds = {R.string.SoundFaderBalance_Ssection_Fader, R.string.SoundFaderBalance_Ssection_Balance, R.string.SoundFaderBalance_Front, R.string.SoundFaderBalance_Rear, R.string.SoundFaderBalance_Center, R.string.SoundFaderBalance_Left, R.string.SoundFaderBalance_Right,};

        String[] digits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",};

        // 17 texture names: 7 text labels and 10 digits.
        gl.glGenTextures(labelTextureIdCount, labelTextureIds, 0);

        for (int i = 0; i < digitIndexBase; i++) {
            String someString = context.getResources().getString(resourceIds[i]);

            createLabelTexture(gl, someString, labelTextureIds[i], i);
        }

        for (int i = 0; i < tenCount; i++) {
            String text = digits[i];

            createLabelTexture(gl, text, labelTextureIds[i + digitIndexBase], i + digitIndexBase);
        }

    }

    /**
     * Returns 2 × min once number lies within [min, 2 × min], and otherwise recurses with min
     * doubled, so the recursion ends only when number ≥ min. Examples with min 2: 3 and 4 give 4,
     * 5 gives 8, and 8 gives 8.
     */
    int roundUpToPowerOfTwo(int min, int number) {

        int result = 0;
        int twice = min * 2;

        if ((min <= number) && (number <= twice)) {
            result = twice;
        } else {
            result = roundUpToPowerOfTwo(twice, number);
        }

        return result;
    }

    /**
     * 列(左右)のヒントを描画する.
     * 
     * @param gl
     *            コンテキストへの参照.
     * @param column
     *            the selected column.
     */
    void drawColumnHints(GL10 gl, int column) {
        // Column hints use the second text line. The centre column shows the centre text alone;
        // otherwise the left or right label is followed by the distance digits. Example: centre 5
        // and column 2 show the left label and 3.
        if (column == centerColumn) {
            drawQuad(gl, hintBuffers[0][oneIndex], labelTextures.get(labelIndexCenter), labelTextureIds, labelIndexCenter);
        } else if (column < centerColumn) {
            drawQuad(gl, hintBuffers[oneIndex][oneIndex], labelTextures.get(labelIndexLeft), labelTextureIds, labelIndexLeft);

            drawQuad(gl, onesDigitBuffers[columnOnesDigit][oneIndex], labelTextures.get(columnOnesDigit + digitIndexBase), labelTextureIds, columnOnesDigit + digitIndexBase);

            // A tens digit appears only for distances of 10 or more.
            if (columnTensDigit != 0) {
                drawQuad(gl, tensDigitBuffers[columnTensDigit][oneIndex], labelTextures.get(columnTensDigit + digitIndexBase), labelTextureIds, columnTensDigit + digitIndexBase);
            }
        } else if (column > centerColumn) {

            drawQuad(gl, hintBuffers[twoIndex][oneIndex], labelTextures.get(labelIndexRight), labelTextureIds, labelIndexRight);
            drawQuad(gl, onesDigitBuffers[columnOnesDigit][oneIndex], labelTextures.get(columnOnesDigit + digitIndexBase), labelTextureIds, columnOnesDigit + digitIndexBase);

            if (columnTensDigit != 0) {
                drawQuad(gl, tensDigitBuffers[columnTensDigit][oneIndex], labelTextures.get(columnTensDigit + digitIndexBase), labelTextureIds, columnTensDigit + digitIndexBase);
            }
        }
    }

    /**
     * 行(前後)のヒントを描画する.
     * 
     * @param gl
     *            コンテキストへの参照.
     * @param row
     *            the selected row.
     */
    void drawRowHints(GL10 gl, int row) {
        // Row hints use the first text line. Rows with a smaller index than the centre show the
        // front label, and larger indices show the rear label.
        if (row == centerRow) {
            drawQuad(gl, hintBuffers[0][zeroIndex], labelTextures.get(labelIndexCenter), labelTextureIds, labelIndexCenter);
        } else if (row < centerRow) {
            drawQuad(gl, hintBuffers[threeIndex][zeroIndex], labelTextures.get(labelIndexFront), labelTextureIds, labelIndexFront);

            drawQuad(gl, onesDigitBuffers[rowOnesDigit][zeroIndex], labelTextures.get(rowOnesDigit + digitIndexBase), labelTextureIds, rowOnesDigit + digitIndexBase);

            if (rowTensDigit != 0) {
                drawQuad(gl, tensDigitBuffers[rowTensDigit][zeroIndex], labelTextures.get(rowTensDigit + digitIndexBase), labelTextureIds, rowTensDigit + digitIndexBase);
            }
        } else if (row > centerRow) {

            drawQuad(gl, hintBuffers[fourIndex][zeroIndex], labelTextures.get(labelIndexRear), labelTextureIds, labelIndexRear);
            drawQuad(gl, onesDigitBuffers[rowOnesDigit][zeroIndex], labelTextures.get(rowOnesDigit + digitIndexBase), labelTextureIds, rowOnesDigit + digitIndexBase);

            if (rowTensDigit != 0) {
                drawQuad(gl, tensDigitBuffers[rowTensDigit][zeroIndex], labelTextures.get(rowTensDigit + digitIndexBase), labelTextureIds, rowTensDigit + digitIndexBase);
            }
        }
    }

    /**
     * Draws a textured quad as a triangle strip.
     */
    void drawQuad(GL10 gl, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, int[] textureIdsList, int idx) {
        // Color arrays are off, so the current glColor4f applies to the whole quad.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIdsList[idx]);

        // Filters and clamp-to-edge are set on every draw and override the values set when each
        // texture was created.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

        // Four vertices as a triangle strip make two triangles: the first three corners and the
        // last three.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        gl.glDisable(GL10.GL_TEXTURE_2D);

    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // Layer order: the 3D grid, title, indicator and knob under the perspective camera, then
        // the icons and tooltip in 2D on top.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        setupCamera(gl);
        drawGrid(gl);

        // Rebuilt right after setupCamera and drawGrid, so buildHitAreas reads the untranslated
        // camera matrices.
        if (!gridReady) {
            buildHitAreas(gl);
        }

        drawTitle(gl);

        // drawTitle left a translation in the model-view, so the camera is set again before the
        // indicator.
        setupCamera(gl);
        setupCamera(gl);

        drawTopLabelIndicator(gl);

        if (overlayVisible) {
            // drawTopLabelIndicator also translated, so the knob starts from a fresh camera.
            setupCamera(gl);
            drawKnob(gl);
        }

        applyOrtho2D(gl);
        drawFrontIcons(gl);

        applyOrtho2D(gl);
        drawRearIcons(gl);

        if (overlayVisible) {
            applyOrtho2D(gl);
            drawCursor(gl);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;

        // GL and glHelper get the same viewport.
        gl.glViewport(0, 0, (int) viewWidth, (int) viewHeight);
        glHelper.setViewport(0, 0, (int) viewWidth, (int) viewHeight);

        float ratio = (float) width / (float) height;
        double comparePrecision = 1e-07;

        /* correct the aspect ratio when it differs from the base layout */
        if (!(Math.abs(ratio - perspectiveFactor) < comparePrecision)) {
            // aspectRatio becomes the surface ratio relative to the base 320 × 238 layout.
            // Example: 480 × 320 gives 1.5 × 0.74375 = 1.115625. A matching ratio leaves the
            // previous value in place.
            float correctionValue = (float) viewBaseHeight / (float) viewBaseWidth;
            aspectRatio = ratio * correctionValue;
        }
        scale = 1.0f;
        // Portrait or square surfaces scale by viewBaseWidth / width, so a width of 640 gives 0.5;
        // landscape stays at 1.
        if (height >= width) {
            scale = ((float) viewBaseWidth) / width;
        }

        // Order matters here. The camera must be set before buildHitAreas reads matrices, and the
        // point lists must exist before updateSelection and buildGridVertices. The label sizes
        // recorded in onSurfaceCreated are needed by the title, indicator and hint builders.
        setupCamera(gl);

        buildHitAreas(gl);
        resetCenter();
        updateSelection();
        updateDigits();

        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);

        gl.glClearColor(0, 0, 0, 0);

        buildGridVertices(gl);
        buildKnobBuffers(gl);
        buildCursorBuffers(gl);
        buildIndicatorVertices(gl);
        buildTitleVertices(gl);
        buildHintBuffers(gl);
        buildIconBuffers(gl);

        // Second call, now that knobVertices exists, so the hit quad is computed.
        updateSelection();

        // Draws one frame with the new layout.
        onDrawFrame(gl);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // Must exist before onSurfaceChanged, which sets its viewport and camera.
        glHelper = new GlMatrixManager(gl);

        loadIconTextures(gl);
        // Fills labelSizes, which the buffer builders in onSurfaceChanged read by label index.
        createLabelTextures(gl);

        gl.glEnable(GL10.GL_ALPHA_TEST);
    }

    /**
     * 選択中のセルにノブを描画する.
     */
    void drawKnob(GL10 gl) {

        // Expects the camera model-view from setupCamera, and moves to the selected cell's centre
        // in grid units.
        gl.glTranslatef(knobX, knobY, 0);

        int idx = zeroCount;

        // When highlighted, the knob uses the second knob texture at alpha 0.5; otherwise the
        // first at 0.9.
        if (highlighted) {
            gl.glColor4f(1, 1, 1, 0.5f);
            idx = oneCount;
        } else {
            gl.glColor4f(1, 1, 1, 0.9f);
        }

        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glScalef(1, 1, 0);
        drawQuad(gl, knobVertices, knobTexCoords, textureIds, idx);

    }

    /**
     * バランスラベルの頂点を作成する.
     * 
     * @param gl
     *            コンテキストへの参照.
     */
    void buildIndicatorVertices(GL10 gl) {

        float someHeight = 0;
        float someWidth = 0;
        float[] vertices = new float[12];

        // The balance label's size in device units is divided by scale and enlarged 1.5 times. The
        // quad is centred on x with its bottom at y = 0, so it rises above the translated origin.
        someWidth = labelSizes.get(indexBalanceTitle).width() / (float) scale / (float) (viewWidth / 2);
        someWidth = someWidth * 1.5f;
        someHeight = labelSizes.get(indexBalanceTitle).height() / (float) scale / (float) (viewHeight / 2);
        someHeight = someHeight * 1.5f;

        vertices[0] = -someWidth / 2;
        vertices[1] = someHeight;
        vertices[2] = originX;
        vertices[3] = vertices[0];
        vertices[4] = originY;
        vertices[5] = 0.0f;
        vertices[6] = someWidth / 2;
        vertices[7] = vertices[1];
        vertices[8] = originX;
        vertices[9] = vertices[6];
        vertices[10] = vertices[4];
        vertices[11] = 0.0f;

        indicatorVertices = toFloatBuffer(vertices);

    }

    /**
     * グリッド背景とセル座標のバッファを作成する.
     */
    void buildGridVertices(GL10 gl) {
        // Runs after buildHitAreas so it can copy the current cell centres. valueBuffer is a
        // snapshot, and the rebuilds that onDrawFrame triggers do not refresh it.
        gridVertices = toFloatBuffer(gridVerticesSource);
        gridTexCoords = toFloatBuffer(gridTexCoordsSource);
        float[] topRayVelocities = new float[pointValues.size()];
        Iterator<Float> iterator;
        int index = 0;

        iterator = pointValues.iterator();

        while (iterator.hasNext()) {
            topRayVelocities[index] = iterator.next();

            index += 1;
        }

        valueBuffer = toFloatBuffer(topRayVelocities);
    }
}
