/*
 * Renders a fader/balance picker with OpenGL ES 1.x: a textured grid tilted in perspective, a
 * pointer on the selected grid point, Fader and Balance labels, five speaker icons drawn flat, and
 * a hint window that spells out the direction and distance from the centre. The surface callbacks
 * build everything in order: onSurfaceCreated uploads image and text textures and records each
 * text's pixel size, and onSurfaceChanged sets the projection, projects every grid point to window
 * pixels and builds the vertex buffers from those sizes and points. Touch input goes through
 * CheckCurrentPos, which hit-tests the projected cells and moves the selected column and row;
 * setCurrentValue and setScaleMax change the same indices directly. calcDipsPos turns the selected
 * index into the pointer position, hint position and speaker dimming that onDrawFrame reads every
 * frame.
 */
package com.draratro.songpal.ev.widget;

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
import android.view.MotionEvent;

import com.draratro.songpal.ev.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The synchronized methods share this object's monitor, so grid projection, position updates and
 * touch hit tests on the point lists cannot interleave with each other; onDrawFrame and the vertex
 * builders in onSurfaceChanged are not synchronized and read the same lists.
 */
public class FaderBalanceRenderer implements GLSurfaceView.Renderer {
    // constance
    private final int DEFAULT_SETP_X = 11;
    /**
     * Default grid is 11 by 11 points, and the default index 5 on each axis equals the centre
     * value initGrid derives as 11/2, so a fresh renderer starts at centre.
     */
    private final int DEFAULT_SETP_Y = 11;
    private final int DEFAULT_INDEX_X = 5;
    private final int DEFAULT_INDEX_Y = 5;
    /**
     * Floats per vertex position (x,y,z) and per texture coordinate (s,t), used as the size
     * argument of every glVertexPointer and glTexCoordPointer call.
     */
    final int POINT_VERTEX_SIZE = 3;
    final int TRIANGLE_STRIP_POLYGON_SIZE = 4;
    final int TEXTURE_VERTEX_SIZE = 2;
    /**
     * Nine image textures and seventeen text textures: seven fixed strings followed by the ten
     * digits 0 to 9.
     */
    final int POINT_TEXTURE_MAX = 9;
    final int TEXT_TEXTURE_SIZE = 17;
    /**
     * These indices follow the FixStrlist order in CreateTextTexture; digit d lives at
     * TEXT_TEXTURE_NUMBER_TOPINDEX + d, so "7" is texture 14.
     */
    final int TEXT_TEXTURE_FADER_INDEX = 0;
    final int TEXT_TEXTURE_BALANCE_INDEX = 1;
    final int TEXT_TEXTURE_FRONT_INDEX = 2;
    final int TEXT_TEXTURE_REAR_INDEX = 3;
    final int TEXT_TEXTURE_CENTER_INDEX = 4;
    final int TEXT_TEXTURE_LEFT_INDEX = 5;
    final int TEXT_TEXTURE_RIGHT_INDEX = 6;
    final int TEXT_TEXTURE_NUMBER_TOPINDEX = 7;
    /**
     * These indices follow the imagepath order in CreateImageTexture and select an entry of
     * pointerTexture.
     */
    final int IMAGE_TEXTURE_TOUCH_POINT_NR = 0;
    final int IMAGE_TEXTURE_TOUCH_POINT_PR = 1;
    final int IMAGE_TEXTURE_HINT = 2;
    final int IMAGE_TEXTURE_GRID = 3;
    final int IMAGE_TEXTURE_SP_FL = 4;
    final int IMAGE_TEXTURE_SP_FR = 5;
    final int IMAGE_TEXTURE_SP_RL = 6;
    final int IMAGE_TEXTURE_SP_SW = 7;
    final int IMAGE_TEXTURE_SP_RR = 8;
    final int IMAGE_TEXTURE_SCALE_CALC = 9;
    // 基準解像度データ
    final int BASE_VIEW_WIDTH = 320;
    /**
     * Layout is designed for a 320 by 238 pixel view; the float constants below turn a base pixel
     * length into a share of the -1..1 span by 2*px/base, so 160 base pixels across become 1.0.
     */
    final int BASE_VIEW_HEIGHT = 238;
    final float BASE_APSECT = (float)BASE_VIEW_WIDTH/(float)BASE_VIEW_HEIGHT;
    /**
     * Ratio of the current view aspect to the base aspect, set in onSurfaceChanged; it stays at
     * its previous value when the two aspects match. It is the aspect passed to the perspective
     * projection and the divisor for 2D x sizes and offsets.
     */
    float mCurrentAspectRate = 1.0f;

    // 基準解像度時のデータ
    final int GRID_BASE_WIDTH = 298;
    /**
     * Grid frame is 298 by 216 base pixels; the spans are the inset of the outermost grid points
     * from the frame edge.
     */
    final int GRID_BASE_HEIGHT = 216;
    final int GRID_BASE_X_SPAN = 10;
    final int GRID_BASE_Y_SPAN = 6;
    // タッチポイントサイズ
    final int TOUCH_POINT_BASE_WIDTH = 100;
    final int TOUCH_POINT_BASE_HEIGHT = 100;
    // ヒントウインドウサイズ
    final int HINT_BASE_WIDTH = 64;
    final int HINT_BASE_HEIGHT = 64;

    // 基準解像度のスピーカーアイコンサイズ
    final int SP_BASE_WIDTH = 100;
    final int SP_BASE_HEIGHT = 64;
    final int SP_BASE_GETA = 0;
    final int SP_BASE_LOW_OFFSET = -63;
    final int SP_BASE_HI_OFFSET = 63;
    final int SP_BASE_HI_LEFT_OFFSET = -94;
    final int SP_BASE_HI_RIGHT_OFFSET = 94;
    final int SP_BASE_LOW_LEFT_OFFSET = -110;
    final int SP_BASE_LOW_RIGHT_OFFSET = 110;


    // グリッドのサイズ
    final float GRID_WIDTH = 2f*GRID_BASE_WIDTH/BASE_VIEW_WIDTH;
    /**
     * 2*298/320 gives 1.8625 and 2*216/238 gives about 1.815 in world units.
     */
    final float GRID_HEIGHT = 2f*GRID_BASE_HEIGHT/BASE_VIEW_HEIGHT;
    /**
     * 2*10/320 gives 0.0625 and 2*6/238 about 0.0504; preRenderGridPoint removes these insets on
     * both sides before dividing the rest into steps.
     */
    final float GRID_X_SPAN = 2f*GRID_BASE_X_SPAN/(float)BASE_VIEW_WIDTH;
    final float GRID_Y_SPAN = 2f*GRID_BASE_Y_SPAN/(float)BASE_VIEW_HEIGHT;
    final float GRID_TOP_OFFSET = 2f*48f/(float)BASE_VIEW_HEIGHT;
    // タッチポイントサイズ
    final float TOUCH_POINT_WIDTH = 2f*TOUCH_POINT_BASE_WIDTH/(float)BASE_VIEW_WIDTH;
    /**
     * The pointer quad is 100 by 100 base pixels, which is 0.625 by about 0.840.
     */
    final float TOUCH_POINT_HEIGHT = 2f*TOUCH_POINT_BASE_HEIGHT/(float)BASE_VIEW_HEIGHT;
    // ヒントウインドウサイズ
    final float HINT_WIDTH = 2f*HINT_BASE_WIDTH/(float)BASE_VIEW_WIDTH;
    /**
     * The hint quad is 64 by 64 base pixels, which is 0.4 by about 0.538; HINT_HEIGHT is also the
     * clamp margin in calcDipsPos.
     */
    final float HINT_HEIGHT = 2f*HINT_BASE_HEIGHT/(float)BASE_VIEW_HEIGHT;

    final float FB_HINT_X_OFFSET_BASE = 52f;
    final float FB_HINT_X_OFFSET = 0.325f;

    // スピーカーアイコンサイズ
    final float SP_WIDTH = 2f*SP_BASE_WIDTH/(float)BASE_VIEW_WIDTH;
    /**
     * A speaker icon is 0.625 wide and about 0.538 high in 2D units.
     */
    final float SP_HEIGHT = 2f*SP_BASE_HEIGHT/(float)BASE_VIEW_HEIGHT;
    /**
     * Vertical speaker offsets are -63 and +63 base pixels, about -0.529 and +0.529; SP_BASE_GETA
     * adds a common shift, which is zero here.
     */
    final float SP_LOW_OFFSET = 2.0f*(SP_BASE_LOW_OFFSET+SP_BASE_GETA)/BASE_VIEW_HEIGHT;
    final float SP_HI_OFFSET = 2.0f*(SP_BASE_HI_OFFSET+SP_BASE_GETA)/BASE_VIEW_HEIGHT;
    /**
     * Horizontal offsets: front icons at -94 and +94 base pixels (plus or minus 0.5875), rear
     * icons at -110 and +110 (plus or minus 0.6875), before division by mCurrentAspectRate.
     */
    final float SP_HI_LEFT_OFFSET = 2.0f*(SP_BASE_HI_LEFT_OFFSET+SP_BASE_GETA)/BASE_VIEW_WIDTH;
    final float SP_HI_RIGHT_OFFSET = 2.0f*(SP_BASE_HI_RIGHT_OFFSET+SP_BASE_GETA)/BASE_VIEW_WIDTH;
    final float SP_LOW_LEFT_OFFSET = 2.0f*(SP_BASE_LOW_LEFT_OFFSET+SP_BASE_GETA)/BASE_VIEW_WIDTH;
    final float SP_LOW_RIGHT_OFFSET = 2.0f*(SP_BASE_LOW_RIGHT_OFFSET+SP_BASE_GETA)/BASE_VIEW_WIDTH;

    final float HINT_TEXT_TOP_OFFSET_BASE = 8.0f;
    final float HINT_TEXT_BOTTOM_OFFSET_BASE = 18.0f;
    final float HINT_TEXT_LEFT_OFFSET_BASE = 0.0f;
    final float HINT_TEXT_RIGHT_OFFSET_BASE = 0.0f;
    /**
     * Hint text margins converted the same way; 8 base pixels give about 0.067 and 18 give about
     * 0.151.
     */
    final float HINT_TEXT_TOP_OFFSET = 2f*HINT_TEXT_TOP_OFFSET_BASE/(float)BASE_VIEW_HEIGHT;
    final float HINT_TEXT_BOTTOM_OFFSET = 2f*HINT_TEXT_BOTTOM_OFFSET_BASE/(float)BASE_VIEW_HEIGHT;
    final float HINT_TEXT_LEFT_OFFSET = 2f*HINT_TEXT_LEFT_OFFSET_BASE/(float)BASE_VIEW_WIDTH;
    final float HINT_TEXT_RIGHT_OFFSET = 2f*HINT_TEXT_RIGHT_OFFSET_BASE/(float)BASE_VIEW_WIDTH;

    // 変数
    // テクスチャバインド
    private int[] pointerTexture = new int[POINT_TEXTURE_MAX]; // タッチ位置用テクスチャ
    /**
     * Texture names filled by glGenTextures; an index into each array is one of the IMAGE_TEXTURE_
     * or TEXT_TEXTURE_ constants.
     */
    private int[] TextTexture = new int[TEXT_TEXTURE_SIZE];

    // ポインター等の座標格納用
    private ArrayList<Float> mPointArray;
    /**
     * mPointArray holds world x,y,z triples row by row with the top row first; mViewPointArray
     * holds the same points in window coordinates with the origin at the bottom left, as
     * gluProject returns them; mViewRectArray holds one screen-space cell per point with the
     * origin at the top left, for hit tests against MotionEvent coordinates.
     */
    private ArrayList<Float> mViewPointArray;
    private ArrayList<TouchRect> mViewRectArray;
    private TouchRect mPointerRect;
    /**
     * Measured pixel width and height of each text texture, read by the same index as TextTexture
     * when the text quads are sized.
     */
    private ArrayList<Rect> GuideStrSize;

    // 状態
    private boolean mVisiblePointer = false;

    // グリッド座標の特定用
    private int mGridStepMaxX = DEFAULT_SETP_X;
    /**
     * Number of grid points per axis; a value N gives indices 0..N-1.
     */
    private int mGridStepMaxY = DEFAULT_SETP_Y;
    // 現在のグリッド座標
    private int mGridIndexX = DEFAULT_INDEX_X;
    /**
     * Selected column and row; row 0 is the top row of mPointArray.
     */
    private int mGridIndexY = DEFAULT_INDEX_Y;

    // ポインターの座標
    private float mTouchPosX = 0;
    /**
     * World position of the selected grid point, used as the pointer's translation in
     * drawTouchPoint.
     */
    private float mTouchPosY = 0;
    private float mTouchPosZ = 0;

    // ヒントウインドウの座標
    private float mHintPosX = 0;
    /**
     * Hint anchor in -1..1 screen units; the hint quad has its bottom centre at this point.
     */
    private float mHintPosY = 0;

    /**
     * Tilt of the grid plane around the x axis, in degrees, applied in normal3DModelViewConfing.
     */
    private float mDegrees = -27;

    /**
     * Overall scale: 1 in landscape, 320/width otherwise, applied to the 3D scene, the speakers
     * and the hint, and divided out of measured text sizes.
     */
    float mScale = 1.0f;

    private final float HINT_TOUCH_MODE_SHIFT_Y_BASE = 32.0f;
    /**
     * The constructor replaces this default with a value read from a dimension resource.
     */
    private float HINT_TOUCH_MODE_SHIFT_Y = 2.0f*HINT_TOUCH_MODE_SHIFT_Y_BASE/(float)BASE_VIEW_HEIGHT;
    // ３Ｄの座標値
    private float mTranslateX = 0.0f;
    /**
     * Camera placement for the 3D scene; the y shift is also applied to the 2D speaker icons so
     * they line up with the grid.
     */
    private float mTranslateY = -0.13f;
    private float mTranslateZ = -3.0f;

    // 座標用
    private FloatBuffer mBoxPolyVertex;
    /**
     * Direct vertex and texture-coordinate buffers built in onSurfaceChanged and read by the draw
     * methods.
     */
    private FloatBuffer mBoxPolyTextureVertex;
    private FloatBuffer mGridPointVertex;
    private FloatBuffer mTouchVertex;
    private FloatBuffer mTouchTextureVertex;
    private FloatBuffer mHintVertex;
    private FloatBuffer mHintTextureVertex;
    private FloatBuffer mSpFLVertex;
    private FloatBuffer mSpFRVertex;
    private FloatBuffer mSpRLVertex;
    private FloatBuffer mSpSWVertex;
    private FloatBuffer mSpRRVertex;
    private FloatBuffer mSpFLTextureVertex;
    private FloatBuffer mSpFRTextureVertex;
    private FloatBuffer mSpRLTextureVertex;
    private FloatBuffer mSpSWTextureVertex;
    private FloatBuffer mSpRRTextureVertex;
    /**
     * Texture coordinates for each text texture, in the same order as TextTexture, covering only
     * the part of the power-of-two bitmap that holds text.
     */
    private ArrayList<FloatBuffer> mTextTextureVertex;

    // Fader Balance用ガイドテキスト
    private FloatBuffer mBalanceVertex;
    private FloatBuffer mFaderVertex;
    /**
     * World position of the Fader label: x of the last point in the top row, y fixed at 0.
     */
    private float mFaderGuideXpos;
    private float mFaderGuideYpos;
    /**
     * First index into mDirVertex; the digit arrays use the digit itself as first index. The
     * second index selects the hint line: 0 for the fader line, 1 for the balance line.
     */
    private final int HINT_TEXT_VERTEX_CENTER = 0;
    private final int HINT_TEXT_VERTEX_LEFT = 1;
    private final int HINT_TEXT_VERTEX_RIGHT = 2;
    private final int HINT_TEXT_VERTEX_FRONT = 3;
    private final int HINT_TEXT_VERTEX_REAR = 4;
    private final int HINT_TEXT_VERTEX_DIR_MAX = 5;
    private final int HINT_TEXT_VERTEX_VAL_MAX = 10;
    private final int HINT_TEXT_VERTEX_POS_MAX = 2;
    private FloatBuffer[][] mDirVertex;
    private FloatBuffer[][] mValue1Vertex;
    private FloatBuffer[][] mValue10Vertex;
    // フェーダーガイド用値の格納先
    private int mFaderCntervalue;
    /**
     * Centre indices and the ones and tens digits of the distance from them, computed by initGrid
     * and calcHintTextvalue and read when the hint text is drawn.
     */
    private int mBalanceCntervalue;
    private int mFaderValue1;
    private int mFaderValue10;
    private int mBalanceValue1;
    private int mBalanceValue10;
    /**
     * Index 0 and 1 select the Fader and Balance entries of mTextTextureVertex; index 1 is also
     * read from mPointArray, where it is the y of the first grid point.
     */
    private final int FADER_VERTEX_POS_INDEX = 0;
    private final int BALANCE_VERTEX_POS_INDEX = 1;

    // スピーカ関連
    private float mSpFLScaleRate = 1.0f;
    /**
     * Per-speaker scale, reset to 1 by initGrid.
     */
    private float mSpFRScaleRate = 1.0f;
    private float mSpRLScaleRate = 1.0f;
    private float mSpSWScaleRate = 1.0f;
    private float mSpRRScaleRate = 1.0f;

    /**
     * Per-speaker alpha, 0.5 when calcSpHit finds the hint over that icon and 1 otherwise.
     */
    private float mSpFLAlpha = 1.0f;
    private float mSpFRAlpha = 1.0f;
    private float mSpRLAlpha = 1.0f;
    private float mSpSWAlpha = 1.0f;
    private float mSpRRAlpha = 1.0f;


    // 状態
    boolean mInitGrid = false;
    /**
     * mInitGrid false makes the next onDrawFrame reproject the grid; mTouchFlag selects the
     * pressed pointer texture and the raised hint position.
     */
    boolean mTouchFlag = false;
    private Context mContext;

    // 色指定
    static final int[] TestLineolors = {255,255,255, 255, 255,255,255, 255, 255,255,255, 255, 255,255,255, 255};
    /**
     * Frame corners in loop order: top left, bottom left, bottom right, top right.
     */
    final float[] mGridBaseArray = {
            -1*GRID_WIDTH/2, GRID_HEIGHT/2,0,
            -1*GRID_WIDTH/2, -1*GRID_HEIGHT/2,0,
            GRID_WIDTH/2, -1*GRID_HEIGHT/2,0,
            GRID_WIDTH/2, GRID_HEIGHT/2,0,
    };

    /**
     * Same corners in triangle-strip order: top left, bottom left, top right, bottom right, which
     * drawPolygonTexture needs to fill the quad with four vertices.
     */
    final float[] mGridBaseVertexArray = {
            -1*GRID_WIDTH/2, GRID_HEIGHT/2,0,
            -1*GRID_WIDTH/2, -1*GRID_HEIGHT/2,0,
            GRID_WIDTH/2, GRID_HEIGHT/2,0,
            GRID_WIDTH/2, -1*GRID_HEIGHT/2,0
    };
    /**
     * Texture coordinate (0,0) is the top-left of the uploaded bitmap, so each corner here pairs
     * with the matching corner of mGridBaseVertexArray.
     */
    final float[] mGridBaseTextureVertices = {
            0, 0,
            0, 1,
            1, 0,
            1, 1
    };

    final float[] mHintArrowColorArray = {
            0.0f,0.0f,0.0f,1.0f,0.28f,0.33f,0.35f,1.0f,0.0f,0.0f,0.0f,1.0f
    };

    final float[] mCrossLineBaseArray = {
            -1*GRID_WIDTH/2,0,     0,
            GRID_WIDTH/2, 0,       0,
            0,1*GRID_HEIGHT/2, 0,
            0,-1*GRID_HEIGHT/2,0

    };
    /**
     * Pointer quad centred on the origin in strip order; calcTouchpointRect relies on this
     * top-left, bottom-left, top-right, bottom-right order.
     */
    final float[] mTouchPointVertices = {
            -1*TOUCH_POINT_WIDTH/2, TOUCH_POINT_HEIGHT/2,0,
            -1*TOUCH_POINT_WIDTH/2, -1*TOUCH_POINT_HEIGHT/2,0,
            TOUCH_POINT_WIDTH/2, TOUCH_POINT_HEIGHT/2,0,
            TOUCH_POINT_WIDTH/2, -1*TOUCH_POINT_HEIGHT/2,0,
    };
    final float[] mTouchPointTextureVertices = {
            0, 0,
            0, 1f,
            1f, 0,
            1f, 1f
    };
    /**
     * Built during construction while mCurrentAspectRate is still 1.0; later code reads only
     * element 1, HINT_HEIGHT, as the top of the hint text.
     */
    final float[] mHintVertices = {
            -1*HINT_WIDTH/2/mCurrentAspectRate,HINT_HEIGHT,0,
            -1*HINT_WIDTH/2/mCurrentAspectRate,0,0,
            HINT_WIDTH/2/mCurrentAspectRate,HINT_HEIGHT,0,
            HINT_WIDTH/2/mCurrentAspectRate,0,0
    };
    final float[] HintTextureVertices = {
            0f, 0,
            0, 1f,
            1f, 0,
            1f, 1f
    };

    final float[] mHintTextVertices = {
            -1 * HINT_WIDTH / 2,
            HINT_HEIGHT - HINT_TEXT_TOP_OFFSET,
            0,

            -1 * HINT_WIDTH / 2,
            -1 * HINT_TEXT_BOTTOM_OFFSET,
            0,

            HINT_WIDTH / 2,
            HINT_HEIGHT + HINT_TEXT_TOP_OFFSET,
            0,

            HINT_WIDTH / 2,
            -1 * HINT_TEXT_BOTTOM_OFFSET,
            0
    };

    /**
     * One speaker quad centred on the origin; every speaker buffer is a copy of it and is placed
     * by translation when drawn.
     */
    final float[] mSpBaseVertices = {
            -1*SP_WIDTH/2,SP_HEIGHT/2,0,
            -1*SP_WIDTH/2,-1*SP_HEIGHT/2,0,
            SP_WIDTH/2,SP_HEIGHT/2,0,
            SP_WIDTH/2,-1*SP_HEIGHT/2,0
    };


    public FaderBalanceRenderer(Context context) {
        mContext = context;
        // Extra reach in pixels added to the outermost touch cells in preRenderGridPoint.
        mTopOverlen = mContext.getResources().getDimensionPixelSize(R.dimen.SoundBalanceFaderTouchAreaOverSize);

        // The lists are filled later by preRenderGridPoint and CreateTextTexture.
        mPointArray = new ArrayList<Float>();
        mViewPointArray = new ArrayList<Float>();
        mViewRectArray = new ArrayList<TouchRect>();
        GuideStrSize = new ArrayList<Rect>();
        mTextTextureVertex = new ArrayList<FloatBuffer>();
        // Each array is indexed first by direction or digit, then by hint line (0 fader, 1
        // balance).
        mDirVertex = new FloatBuffer[HINT_TEXT_VERTEX_DIR_MAX][HINT_TEXT_VERTEX_POS_MAX];
        mValue1Vertex = new FloatBuffer[HINT_TEXT_VERTEX_VAL_MAX][HINT_TEXT_VERTEX_POS_MAX];
        mValue10Vertex = new FloatBuffer[HINT_TEXT_VERTEX_VAL_MAX][HINT_TEXT_VERTEX_POS_MAX];

        // 補正値
        int hintdiff = context.getResources().getDimensionPixelSize(R.dimen.SoundBalanceFaderBalanceHintShiftY);
        // BASE_VIEW_HEIGHT/2 is integer division (119), so a 16 pixel shift dimension becomes
        // about 0.134 in -1..1 units.
        HINT_TOUCH_MODE_SHIFT_Y = ((float)hintdiff/((float)(BASE_VIEW_HEIGHT/2)));
    }

    // サーフェス作成時に呼ばれる
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Mygl must exist before normal3DModelViewConfing runs; the text textures also fill
        // GuideStrSize, which the vertex builders in onSurfaceChanged index into.
        Mygl = new MatrixTracking(gl);
        CreateImageTexture(gl);
        CreateTextTexture(gl);

        gl.glEnable(GL10.GL_ALPHA_TEST);
    }

    // Viewが代わったときに呼ばれる.
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // 画面のサイズが変更された
        mMyViewWidth= (float)width;
        mMyViewHeight= (float)height;
        // The same viewport goes to GL and to Mygl so that the fallback matrices in
        // preRenderGridPoint and calcTouchpointRect match what is drawn.
        gl.glViewport(0, 0, (int)mMyViewWidth, (int)mMyViewHeight);
        Mygl.glViewport(0, 0, (int)mMyViewWidth, (int)mMyViewHeight);
        float nowAspect = 1.0f;
        float currentAspect = (float)BASE_VIEW_WIDTH/(float)BASE_VIEW_HEIGHT;
        nowAspect = (float)width/(float)height;
        // 基準解像度時と座標系が違う場合、補正指定でGRIDを補正する
        if(!(Math.abs(nowAspect-currentAspect)<0.0000001)){
            float temprate = 1.0f/currentAspect;
            mCurrentAspectRate=temprate * nowAspect;
        }
        // 比率計算
        mScale = 1.0f;
        // Landscape keeps scale 1; a 720 pixel wide portrait view gives 320/720, about 0.444.
        if(height <width){
            mScale = 1.0f;
        }else{
            mScale = (float)BASE_VIEW_WIDTH/(float)width;
        }
        // The 3D matrices must be loaded before preRenderGridPoint reads them back, or the
        // projected points and touch cells would not match the drawn grid.
        normal3DModelViewConfing(gl);
        // グリッドデータの解析
        preRenderGridPoint(gl);
        // initGrid sets the centre values that calcHintTextvalue measures the distance from.
        initGrid();

        // 位置計算
        calcDipsPos();
        // チェックしたステートの補正
        calcHintTextvalue();

        // デフォルト設定
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);
        gl.glClearColor(0, 0, 0, 0);

        // 頂点作成
        makeBaseVertex(gl);
        makeTouchVertex(gl);
        makeHintVertex(gl);
        makeBalance3DVertex(gl);
        makeFaderVertex(gl);
        makeHintTextVertex(gl);
        makeSpVertex(gl);

        // Run again because on the first surface mTouchVertex was still null during the earlier
        // call, so calcTouchpointRect had skipped mPointerRect.
        calcDipsPos();

        // Draws one frame straight away with the new layout.
        onDrawFrame(gl);
    }


    public void onDrawFrame(GL10 gl) {
        // Later steps reload their own matrices, so drawing order decides what overlaps: grid,
        // labels, pointer, speakers and finally the hint on top.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // 基本状態
        normal3DModelViewConfing(gl);
        // The grid frame is drawn before the possible reprojection below, so the matrices read
        // back are the unmodified 3D ones.
        drawBaseGridFrame(gl);

        // setScaleMax clears mInitGrid; reprojecting here rebuilds the point lists and touch cells
        // for the new step counts.
        if (!mInitGrid) {
            preRenderGridPoint(gl);
        }

        // fader位置調整用テキストガイド
        drawFaderGuideText(gl);

        // balance位置調整用テキストガイド
        normal3DModelViewConfing(gl);
        // Reloading the 3D matrices discards the translation that drawFaderGuideText added.
        normal3DModelViewConfing(gl);
        drawBalanceGuideText(gl);

        // タッチポイント計算
        if(mVisiblePointer) {
            // Reset before the pointer so its translation starts from the plain 3D view.
            normal3DModelViewConfing(gl);
            drawTouchPoint(gl);
        }
        // ２ＤでSP drawSpeaker
        normal2DModelViewConfing(gl);
        // Speakers are drawn flat in -1..1 screen units, unaffected by the grid tilt.
        drawSpeakerF(gl);

        // ２ＤでSP drawSpeaker
        normal2DModelViewConfing(gl);
        drawSpeakerR(gl);
        // ヒントウインドウ計算
        if(mVisiblePointer) {
            // タッチ用HINTテクスチャ、スクリーン座標系で描画
            normal2DModelViewConfing(gl);
            // Drawn last with depth testing off so the hint covers the grid, pointer and speakers.
            drawHint(gl);

        }
    }

    // 通常の描画用の初期設定を行う.
    void normal3DModelViewConfing(GL10 gl) {
        // set projection matrix
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        // 45 degree vertical field of view with near plane 1 and far plane 5; the grid at z -3
        // lies between them.
        GLU.gluPerspective(gl, 45.0f, mCurrentAspectRate, 1.0f, 5.0f);

        // set modelview
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // In GL the last transform applies to vertices first: the grid is tilted, moved back by
        // mTranslateZ, then scaled in x and y by mScale, so portrait views shrink the whole scene
        // towards the centre.
        gl.glScalef(1.0f*mScale, 1.0f*mScale, 1.0f);
        gl.glTranslatef(mTranslateX, mTranslateY, mTranslateZ);
        gl.glRotatef(mDegrees, 1, 0, 0);

        //Projectionの計算に使うマトリクス
        Mygl.glMatrixMode(GL10.GL_PROJECTION);
        // The same projection and model-view go to Mygl so its matrices can be read back through
        // MyMatrix where glGetFloatv is not available.
        Mygl.glLoadIdentity();
        gluPerspective(Mygl, 45.0f, mCurrentAspectRate, 1.0f, 5.0f);
        Mygl.glMatrixMode(GL10.GL_MODELVIEW);
        Mygl.glLoadIdentity();
        Mygl.glScalef(1.0f*mScale, 1.0f*mScale, 1.0f);
        Mygl.glTranslatef(mTranslateX, mTranslateY, mTranslateZ);
        Mygl.glRotatef(mDegrees, 1, 0, 0);

    }


    /**
     * Receives the same matrix calls as the real GL context; preRenderGridPoint and
     * calcTouchpointRect read its matrices back.
     */
    private MatrixTracking Mygl;
    /**
     * Builds the frustum for Mygl the way GLU.gluPerspective does for a GL10; fovy*PI/360 is half
     * the angle in radians, so 45 degrees with near 1 gives top 0.414 and, at aspect 1.322, right
     * about 0.548.
     */
    public static void gluPerspective(MatrixTracking gl, float fovy, float aspect,
            float zNear, float zFar) {
        float top;
        float bottom;
        float left;
        float right;
        top = zNear * (float) Math.tan(fovy * (Math.PI / 360.0));
        bottom = -top;
        left = bottom * aspect;
        right = top * aspect;
        gl.glFrustumf(left, right, bottom, top, zNear, zFar);
    }

    // 2D描画用のデータを設定する.
    void normal2DModelViewConfing(GL10 gl) {
        // An orthographic -1..1 box makes 2D coordinates equal to normalized screen coordinates
        // across the whole viewport.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        // set screen coordinate
        GLU.gluOrtho2D(gl, -1, 1, -1, 1);
        // set model view
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glScalef(1f,1f, 1.0f);
        gl.glTranslatef(0, 0, 0);
        gl.glRotatef(0, 1, 0, 0);
    }


    void CreateImageTexture(GL10 gl) {
        // Order must match the IMAGE_TEXTURE_ constants, since pointerTexture[i] receives image i.
        int[] imagepath = {
                R.drawable.ap_am_point_nr,
                R.drawable.ap_am_point_pr,
                R.drawable.ap_am_tooltip_big,
                R.drawable.ap_am_fad_bal_scale,
                R.drawable.ap_am_fad_bal_fl,
                R.drawable.ap_am_fad_bal_fr,
                R.drawable.ap_am_fad_bal_rl,
                R.drawable.ap_am_fad_bal_sw,
                R.drawable.ap_am_fad_bal_rr,
        };
        gl.glGenTextures(POINT_TEXTURE_MAX,pointerTexture,0);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decode at the resource's own pixel size without density scaling.
        opts.inScaled = false;
        for(int i=0;i<POINT_TEXTURE_MAX;i++){
            Bitmap image = BitmapFactory.decodeResource(mContext.getResources(),imagepath[i],opts);
            gl.glBindTexture(GL10.GL_TEXTURE_2D,pointerTexture[i]);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, image, 0);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            // The pixels are already uploaded to GL by texImage2D, so the bitmap can be released.
            image.recycle();
        }
    }

    // 文字列画像の読み込み
    void CreateTextTexture(GL10 gl){
        // Cleared so the coordinate list is rebuilt in step with the new texture names.
        mTextTextureVertex.clear();
        int[] FixStrlist = {
                R.string.SoundFaderBalance_Ssection_Fader,
                R.string.SoundFaderBalance_Ssection_Balance,
                R.string.SoundFaderBalance_Front,
                R.string.SoundFaderBalance_Rear,
                R.string.SoundFaderBalance_Center,
                R.string.SoundFaderBalance_Left,
                R.string.SoundFaderBalance_Right
        };

        String[] NumberStr = {"0","1","2","3","4","5","6","7","8","9"};
        // All 17 names are generated at once; strings take 0..6 and digits 7..16, and
        // drawTextureText appends size and coordinates in the same order.
        gl.glGenTextures(TEXT_TEXTURE_SIZE, TextTexture, 0);
        String str;
        for(int i=0;i<FixStrlist.length;i++){
            str = mContext.getResources().getString(FixStrlist[i]);
            drawTextureText(gl,str,TextTexture[i],i);
        }

        for(int i=0;i<NumberStr.length;i++){
            str = NumberStr[i];
            // Digit textures follow the fixed strings, so digit i goes to index 7 + i.
            drawTextureText(gl,str,TextTexture[FixStrlist.length+i],FixStrlist.length+i);
        }
    }


    // 定義された座標値をもとにして頂点をScreen座標に変換、中心線の座標も取得する
    synchronized void  preRenderGridPoint(GL10 gl) {
        // Uses the current model-view and projection to project every grid point and the corners
        // of its touch cell into window pixels; callers must load the 3D matrices first.
        int viewport[] = new int[4];
        float mvMatrix[] = new float[16];
        float pjMatrix[] = new float[16];
        // Set first so a later onDrawFrame does not repeat the work unless setScaleMax clears it
        // again.
        mInitGrid = true;
        float win[] = new float[4];
        MyMatrix mg = new MyMatrix();
        // Only a GL11 context can report its matrices; other contexts keep all-zero arrays.
        if(gl instanceof GL11){
            GL11 gl11 = (GL11) gl;
            gl11.glGetIntegerv(GL11.GL_VIEWPORT,viewport,0);
            gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX,mvMatrix,0);
            gl11.glGetFloatv(GL11.GL_PROJECTION_MATRIX,pjMatrix,0);
            // If reading failed, the viewport comes from the stored view size and the matrices
            // from Mygl, which got the same calls.
            if(gl.glGetError() != 0){
                // エラーが発生した場合は手動で保存したマトリクスを補正する
                viewport[0] = 0;
                viewport[1] = 0;
                viewport[2] = (int)mMyViewWidth;
                viewport[3] = (int)mMyViewHeight;
                mg.getCurrentProjection(Mygl);
                mg.getMatrix(Mygl, GL10.GL_MODELVIEW, mvMatrix);
                mg.getMatrix(Mygl, GL10.GL_PROJECTION, pjMatrix);
            }
        }
        // All three lists are rebuilt together so index i in each refers to the same point.
        mPointArray.clear();
        mViewPointArray.clear();
        mViewRectArray.clear();

        float grid_x_span = GRID_X_SPAN;
        float grid_y_span = GRID_Y_SPAN;
        float grid_width =   GRID_WIDTH- grid_x_span*2;
        float grid_height = GRID_HEIGHT-grid_y_span*2;
        float offset_height_world = 0;
        // With 11 steps, gw is (1.8625 - 0.125)/10, about 0.174, and gh is (1.815 - 0.101)/10,
        // about 0.171.
        float gw=grid_width/(mGridStepMaxX-1);
        float gh=grid_height/(mGridStepMaxY-1);

        for(int yg=0;yg<mGridStepMaxY;yg++){
            for(int i=0;i<mGridStepMaxX;i++){
                // Column i sits gw*i right of the inset left edge; row yg sits gh*yg below the
                // inset top edge, so row 0 is the top.
                float x = -1*GRID_WIDTH/2+gw*i+grid_x_span;
                float y = GRID_HEIGHT/2-gh*yg-offset_height_world-grid_y_span;
                float z = 0;
                mPointArray.add(x);
                mPointArray.add(y);
                mPointArray.add(z);
                // gluProject writes window x, y and depth into win, with y counted up from the
                // bottom of the viewport.
                GLU.gluProject(x,y,z,mvMatrix,0,pjMatrix,0,viewport,0,win,0);

                mViewPointArray.add(win[0]);
                mViewPointArray.add(win[1]);
                mViewPointArray.add(win[2]);

            }
        }
        // mTopOverlen is pixels; dividing by half the view size gives the extra reach on the
        // outermost cells, so a touch slightly outside the grid still selects an edge point.
        float overwidth = mTopOverlen/(mMyViewWidth/2f);
        float overheight = mTopOverlen/(mMyViewHeight/2f);
        for(int ypos=0;ypos<mGridStepMaxY;ypos++){
            float waddtop = 0f, waddbottom = 0f;
            if(ypos == 0) waddtop = overheight;
            else if(ypos == mGridStepMaxY-1) waddbottom = overheight;
            for (int xpos = 0; xpos < mGridStepMaxX; xpos++) {
                int XLineSize = mGridStepMaxX*3;
                // Each point has three floats, so point (xpos, ypos) starts at (ypos*mGridStepMaxX
                // + xpos)*3; for an 11 wide grid, point (2,1) starts at 39.
                int Index = ypos*XLineSize + xpos*3;
                float waddleft = 0f, waddright = 0f;
                if(xpos == 0) waddleft = overwidth;
                else if(xpos == mGridStepMaxX-1) waddright = overwidth;
                // A cell reaches half a step each way from its point, so neighbouring cells share
                // edges; after the tilt the projected cell is a trapezoid, which
                // TouchRect.contains handles.
                float xpos_l_v =  mPointArray.get(Index + 0) -(gw/2f+waddleft);
                float ypos_l_v =  mPointArray.get(Index + 1) +(gh/2f+waddtop);
                float zpos_l_v =  mPointArray.get(Index + 2);
                float xpos_r_v =  mPointArray.get(Index + 0) +(gw/2f+waddright);
                float ypos_r_v =  mPointArray.get(Index + 1) +(gh/2f+waddtop);
                float zpos_r_v =  mPointArray.get(Index + 2);
                float xpos_b_l_v =  mPointArray.get(Index + 0) -(gw/2f+waddleft);
                float ypos_b_l_v =  mPointArray.get(Index + 1) -(gh/2f+waddbottom);
                float zpos_b_l_v =  mPointArray.get(Index + 2);
                float xpos_b_r_v =  mPointArray.get(Index + 0) +(gw/2f+waddright);
                float ypos_b_r_v =  mPointArray.get(Index + 1) -(gh/2f+waddbottom);
                float zpos_b_r_v =  mPointArray.get(Index + 2);
                float[] wintoptopleft = {0,0,0,0};
                float[] wintoptopright = {0,0,0,0};
                float[] winbottomleft = {0,0,0,0};
                float[] winbottomright = {0,0,0,0};
                GLU.gluProject(xpos_l_v,ypos_l_v,zpos_l_v,mvMatrix,0,pjMatrix,0,viewport,0,wintoptopleft,0);
                GLU.gluProject(xpos_r_v,ypos_r_v,zpos_r_v,mvMatrix,0,pjMatrix,0,viewport,0,wintoptopright,0);
                GLU.gluProject(xpos_b_l_v,ypos_b_l_v,zpos_b_l_v,mvMatrix,0,pjMatrix,0,viewport,0,winbottomleft,0);
                GLU.gluProject(xpos_b_r_v,ypos_b_r_v,zpos_b_r_v,mvMatrix,0,pjMatrix,0,viewport,0,winbottomright,0);

                TouchRect gridrect = new TouchRect();
                // Window y is flipped with mMyViewHeight - y so the cell matches MotionEvent
                // coordinates, whose origin is the top left.
                gridrect.mTopLeft = new PointF(wintoptopleft[0], mMyViewHeight - wintoptopleft[1]);
                gridrect.mTopRight = new PointF(wintoptopright[0], mMyViewHeight - wintoptopright[1]);
                gridrect.mBottomLeft = new PointF(winbottomleft[0], mMyViewHeight - winbottomleft[1]);
                gridrect.mBottomRight = new PointF(winbottomright[0], mMyViewHeight - winbottomright[1]);
                mViewRectArray.add(gridrect);
            }
        }
    }

    private void initGrid(){
        // Integer halves: 11 steps give centre 5, 10 steps also give 5.
        mFaderCntervalue = mGridStepMaxY/2;
        mBalanceCntervalue = mGridStepMaxX/2;
        mSpFLScaleRate = 1.0f;
        mSpFRScaleRate = 1.0f;
        mSpRLScaleRate = 1.0f;
        mSpRRScaleRate = 1.0f;
        mSpSWScaleRate = 1.0f;
        mSpSWScaleRate = 1.0f;
    }

    private synchronized void calcDipsPos(){
        if(mPointArray.size() != 0){
            // Does nothing until preRenderGridPoint has filled the lists; index is the first float
            // of the selected point.
            int index = mGridIndexY * mGridStepMaxX * 3 + mGridIndexX * 3;
            mTouchPosX = mPointArray.get(index);
            mTouchPosY = mPointArray.get(index + 1);
            mTouchPosZ = mPointArray.get(index + 2);
            // Converts window pixels to -1..1; in a 1280 wide view, x 960 gives 0.5, and the y
            // expression reduces to (y - H/2)/(H/2) with y counted from the bottom.
            mHintPosX = (mViewPointArray.get(index+0)-(mMyViewWidth/2))/((mMyViewWidth/2));
            mHintPosY = (-1*(mMyViewHeight-mViewPointArray.get(index+1))+(mMyViewHeight/2))/(mMyViewHeight/2);

            if(mTouchFlag){
                // While touched, the hint is raised by the shift read in the constructor; setTouch
                // only stores the flag, so the shift appears on the next call here.
                mHintPosY+=HINT_TOUCH_MODE_SHIFT_Y;
            }
            // 画面重ね、上限チェック
            if(mHintPosY + HINT_HEIGHT > 1.0){
                // Keeps the hint top inside the view: an anchor of 0.6 plus height 0.538 exceeds
                // 1, so the anchor becomes about 0.462.
                mHintPosY = 1.0f-HINT_HEIGHT;
            }
            // Both follow-ups read the new positions, so they must come after the clamp.
            calcTouchpointRect();
            calcSpHit();
        }
    }

    private synchronized void calcTouchpointRect(){
        // Skipped until makeTouchVertex has built the pointer quad.
        if(mTouchVertex != null){
            int viewport[] = new int[4];
            float mvMatrix[] = new float[16];
            float pjMatrix[] = new float[16];

            float pointer[] = new float[12];
            MyMatrix mg = new MyMatrix();
            viewport[0] = 0;
            viewport[1] = 0;
            viewport[2] = (int)mMyViewWidth;
            viewport[3] = (int)mMyViewHeight;
            // The matrices come from Mygl, which holds the last 3D setup, so this works without
            // glGet support.
            mg.getCurrentProjection(Mygl);
            mg.getMatrix(Mygl, GL10.GL_MODELVIEW, mvMatrix);
            mg.getMatrix(Mygl, GL10.GL_PROJECTION, pjMatrix);
            for(int i=0;i<12;i++){
                pointer[i] = mTouchVertex.get(i);
            }
            // 現在のPOS座標を取得
            int index = mGridIndexY * (mGridStepMaxX*3) + mGridIndexX*3;
            // Only x and y are offset: the quad lies in the grid plane at z 0, the same as every
            // grid point.
            pointer[0] += mPointArray.get(index);
            pointer[1] += mPointArray.get(index+1);

            pointer[3] += mPointArray.get(index);
            pointer[4] += mPointArray.get(index+1);

            pointer[6] += mPointArray.get(index);
            pointer[7] += mPointArray.get(index+1);

            pointer[9] += mPointArray.get(index);
            pointer[10] += mPointArray.get(index+1);
            float[] wintoptopleft = {0,0,0,0};
            float[] wintoptopright = {0,0,0,0};
            float[] winbottomleft = {0,0,0,0};
            float[] winbottomright = {0,0,0,0};
            // The quad order is top left, bottom left, top right, bottom right, so elements 3..5
            // are the bottom-left corner.
            GLU.gluProject(pointer[0],pointer[1],pointer[2],mvMatrix,0,pjMatrix,0,viewport,0,wintoptopleft,0);
            GLU.gluProject(pointer[3],pointer[4],pointer[5],mvMatrix,0,pjMatrix,0,viewport,0,winbottomleft,0);
            GLU.gluProject(pointer[6],pointer[7],pointer[8],mvMatrix,0,pjMatrix,0,viewport,0,wintoptopright,0);
            GLU.gluProject(pointer[9],pointer[10],pointer[11],mvMatrix,0,pjMatrix,0,viewport,0,winbottomright,0);

            TouchRect gridrect = new TouchRect();
            // Flipped to top-left origin like the grid cells; containTouch tests these corners
            // against speaker rectangles.
            gridrect.mTopLeft = new PointF(wintoptopleft[0],mMyViewHeight-wintoptopleft[1]);
            gridrect.mTopRight = new PointF(wintoptopright[0],mMyViewHeight-wintoptopright[1]);
            gridrect.mBottomLeft= new PointF(winbottomleft[0],mMyViewHeight-winbottomleft[1]);
            gridrect.mBottomRight= new PointF(winbottomright[0],mMyViewHeight-winbottomright[1]);
            mPointerRect = gridrect;

        }
    }

    private void calcHintTextvalue(){
        // Distance from centre split into digits: with centre 20, index 3 gives 17, so ones 7 and
        // tens 1; only digits 0..9 are kept.
        int value = Math.abs(mFaderCntervalue-mGridIndexY);
        mFaderValue1 = value%10;
        mFaderValue10 = (value/10)%10;
        value = Math.abs(mBalanceCntervalue-mGridIndexX);
        mBalanceValue1 = value%10;
        mBalanceValue10 = (value/10)%10;

    }

    // Base作成時に実行、Vertexを作成する
    void makeBaseVertex(GL10 gl){
        // The frame quad and its texture coordinates come from the fixed arrays; only the point
        // buffer depends on the grid.
        mBoxPolyVertex = makeFloatBuffer(mGridBaseVertexArray);
        mBoxPolyTextureVertex = makeFloatBuffer(mGridBaseTextureVertices);
        //作成したPoint ArrayからFloatBufferを作成する
        float[] point = new float[mPointArray.size()];
        int i=0;
        for(Float f : mPointArray){
            float value = f.floatValue();
            point[i] = value;
            i++;
        }
        // Copies every projected-grid world point into one buffer for drawing as points.
        mGridPointVertex = makeFloatBuffer(point);
    }

    void makeTouchVertex(GL10 gl){
        // The pointer quad is centred at the origin and moved to the selected point when drawn.
        FloatBuffer buf = makeFloatBuffer(mTouchPointVertices);
        mTouchVertex=buf;
        mTouchTextureVertex = makeFloatBuffer(mTouchPointTextureVertices);
    }
    /**
     * Builds the same pointer buffers as makeTouchVertex.
     */
    void makeTouchAreaVertex(GL10 gl){
        FloatBuffer buf = makeFloatBuffer(mTouchPointVertices);
        mTouchVertex=buf;
        mTouchTextureVertex = makeFloatBuffer(mTouchPointTextureVertices);
    }

    void makeHintVertex(GL10 gl) {
        float[] vertex = new float[12];
        //非タッチ状態
        vertex[0] = -1*HINT_WIDTH/2/mCurrentAspectRate;
        vertex[1] = HINT_HEIGHT;
        vertex[2] = 0;
        vertex[3] = vertex[0];
        vertex[4] = 0;
        vertex[5] = 0;
        vertex[6] = vertex[0]+HINT_WIDTH/mCurrentAspectRate;
        vertex[7] = vertex[1];
        vertex[8] = 0;
        vertex[9] = vertex[6];
        vertex[10] = 0;
        vertex[11] = 0;
       FloatBuffer buf = makeFloatBuffer(vertex);
       mHintVertex=buf;
       mHintTextureVertex = makeFloatBuffer(HintTextureVertices);
    }

    void makeSpVertex(GL10 gl) {
        // Each speaker gets its own copy of the base quad and of the full-image texture
        // coordinates.
        mSpFLVertex = makeFloatBuffer(mSpBaseVertices);
        mSpFLTextureVertex = makeFloatBuffer(mTouchPointTextureVertices);
        mSpFRVertex = makeFloatBuffer(mSpBaseVertices);
        mSpFRTextureVertex = makeFloatBuffer(mTouchPointTextureVertices);


        mSpRLVertex = makeFloatBuffer(mSpBaseVertices);
        mSpRLTextureVertex = makeFloatBuffer(mTouchPointTextureVertices);
        mSpSWVertex = makeFloatBuffer(mSpBaseVertices);
        mSpSWTextureVertex = makeFloatBuffer(mTouchPointTextureVertices);
        mSpRRVertex = makeFloatBuffer(mSpBaseVertices);
        mSpRRTextureVertex = makeFloatBuffer(mTouchPointTextureVertices);
    }


    void makeHintTextVertex(GL10 gl) {
        // Pixel dimension resources converted to -1..1 units by half the view height: topoffset
        // from the hint top to the first line, lowoffset between the two lines.
        float topoffset = mContext.getResources().getDimensionPixelSize(R.dimen.SoundSettingsFB_HintTextTopOffset)/(mMyViewHeight/2f);
        float lowoffset = mContext.getResources().getDimensionPixelSize(R.dimen.SoundSettingsFB_HintTextVOffset)/(mMyViewHeight/2f);
        float[] vertex = new float[12];
        // top
        float StrWidth = GuideStrSize.get(4).width()/mScale;
        float StrWidth_world = StrWidth/(mMyViewWidth/2);
        float StrHeight_world= GuideStrSize.get(4).height()/mScale/(mMyViewHeight/2);
        vertex[0] = -1*StrWidth_world/2;
        // The first line starts topoffset below the hint top and is centred on x 0.
        vertex[1] = mHintVertices[1]-topoffset;
        vertex[2] = 0;
        vertex[3] = vertex[0];
        vertex[4] = vertex[1]-StrHeight_world;
        vertex[5] = 0;
        vertex[6] = vertex[0] + StrWidth_world;
        vertex[7] = vertex[1];
        vertex[8] = 0;
        vertex[9] = vertex[6];
        vertex[10] = vertex[4];
        vertex[11] = 0;
        // top -- center //
        FloatBuffer buf = makeFloatBuffer(vertex);
        mDirVertex[0][0] = buf;
        // buttom
        vertex[1] = vertex[4] - lowoffset;
        vertex[4] = vertex[1]-StrHeight_world;
        vertex[7] = vertex[1];
        vertex[10] = vertex[4];
        // buttom -- center //
        buf = makeFloatBuffer(vertex);
        mDirVertex[0][1] = buf;

        // Text index to slot: Left (5) to 1, Right (6) to 2, Front (2) to 3, Rear (3) to 4,
        // matching the HINT_TEXT_VERTEX_ constants.
        makeHintDirTextVertex(5,1);
        makeHintDirTextVertex(6,2);
        makeHintDirTextVertex(2,3);
        makeHintDirTextVertex(3,4);
        // Digit i uses text texture i + 7 and is laid out for both the ones and the tens column.
        for(int i=0;i<10;i++){
            makeHintValue1TextVertex(i+7,i);
            makeHintValue10TextVertex(i+7,i);
        }

    }

    /**
     * Places a direction word so it ends where the value column begins, on both hint lines.
     */
    void makeHintDirTextVertex(int textindex, int index){
        float topoffset = mContext.getResources().getDimensionPixelSize(R.dimen.SoundSettingsFB_HintTextTopOffset)/(mMyViewHeight/2f);
        float lowoffset = mContext.getResources().getDimensionPixelSize(R.dimen.SoundSettingsFB_HintTextVOffset)/(mMyViewHeight/2f);
        float DirWidth = mContext.getResources().getDimensionPixelSize(R.dimen.SoundBalanceFaderHintDirWidth)/mScale/(mMyViewWidth/2f);
        float ValueWidth = mContext.getResources().getDimensionPixelSize(R.dimen.SoundBalanceFaderHintValueWidth)/mScale/(mMyViewWidth/2f);
        float DirValueAll = DirWidth + ValueWidth;
        float[] vertex = new float[12];
        // top
        float StrWidth = GuideStrSize.get(textindex).width()/mScale;
        float StrWidth_world = StrWidth/(mMyViewWidth/2);
        float StrHeight_world= GuideStrSize.get(textindex).height()/mScale/(mMyViewHeight/2);
        // The direction column and value column together span DirValueAll centred on x 0; the
        // word's right edge is at DirValueAll/2 - ValueWidth, so with 0.1 and 0.05 it ends at
        // 0.025.
        float leftpos = DirValueAll/2 - ValueWidth - StrWidth_world;
        vertex[0] = leftpos;
        vertex[1] = mHintVertices[1]-topoffset;
        vertex[2] = 0;
        vertex[3] = vertex[0];
        vertex[4] = vertex[1]-StrHeight_world;
        vertex[5] = 0;
        vertex[6] = vertex[0] + StrWidth_world;
        vertex[7] = vertex[1];
        vertex[8] = 0;
        vertex[9] = vertex[6];
        vertex[10] = vertex[4];
        vertex[11] = 0;
        // top -- center //
        FloatBuffer buf = makeFloatBuffer(vertex);
        mDirVertex[index][0] = buf;
        // buttom
        vertex[1] = vertex[4] - lowoffset;
        vertex[4] = vertex[1]-StrHeight_world;
        vertex[7] = vertex[1];
        vertex[10] = vertex[4];
        // buttom -- center //
        buf = makeFloatBuffer(vertex);
        mDirVertex[index][1] = buf;
    }


    /**
     * Places a ones digit right-aligned at the right edge of the value column.
     */
    void makeHintValue1TextVertex(int textindex, int index){
        float topoffset = mContext.getResources().getDimensionPixelSize(R.dimen.SoundSettingsFB_HintTextTopOffset)/(mMyViewHeight/2f);
        float lowoffset = mContext.getResources().getDimensionPixelSize(R.dimen.SoundSettingsFB_HintTextVOffset)/(mMyViewHeight/2f);
        float DirWidth = mContext.getResources().getDimensionPixelSize(R.dimen.SoundBalanceFaderHintDirWidth)/(mMyViewWidth/2f);
        float ValueWidth = mContext.getResources().getDimensionPixelSize(R.dimen.SoundBalanceFaderHintValueWidth)/(mMyViewWidth/2f);
        float DirValueAll = (DirWidth + ValueWidth)/mScale;
        float[] vertex = new float[12];
        // top
        float StrWidth = GuideStrSize.get(textindex).width()/mScale;
        float StrWidth_world = StrWidth/(mMyViewWidth/2);
        float StrHeight_world= GuideStrSize.get(textindex).height()/mScale/(mMyViewHeight/2);
        // The right edge is half the combined column width; dividing the sum by mScale matches
        // dividing each part, as makeHintDirTextVertex does.
        float rpos = DirValueAll/2;
        vertex[0] = rpos - StrWidth_world;
        vertex[1] = mHintVertices[1]-topoffset;
        vertex[2] = 0;
        vertex[3] = vertex[0];
        vertex[4] = vertex[1]-StrHeight_world;
        vertex[5] = 0;
        vertex[6] = vertex[0] + StrWidth_world;
        vertex[7] = vertex[1];
        vertex[8] = 0;
        vertex[9] = vertex[6];
        vertex[10] = vertex[4];
        vertex[11] = 0;
        // top -- center //
        FloatBuffer buf = makeFloatBuffer(vertex);
        mValue1Vertex[index][0] = buf;
        // buttom
        vertex[1] = vertex[4] - lowoffset;
        vertex[4] = vertex[1]-StrHeight_world;
        vertex[7] = vertex[1];
        vertex[10] = vertex[4];
        // buttom -- center //
        buf = makeFloatBuffer(vertex);
        mValue1Vertex[index][1] = buf;
    }

    /**
     * Places a tens digit left of the ones digit.
     */
    void makeHintValue10TextVertex(int textindex, int index){
        float topoffset = mContext.getResources().getDimensionPixelSize(R.dimen.SoundSettingsFB_HintTextTopOffset)/(mMyViewHeight/2f);
        float lowoffset = mContext.getResources().getDimensionPixelSize(R.dimen.SoundSettingsFB_HintTextVOffset)/(mMyViewHeight/2f);
        float DirWidth = mContext.getResources().getDimensionPixelSize(R.dimen.SoundBalanceFaderHintDirWidth)/(mMyViewWidth/2f);
        float ValueWidth = mContext.getResources().getDimensionPixelSize(R.dimen.SoundBalanceFaderHintValueWidth)/(mMyViewWidth/2f);
        float DirValueAll = (DirWidth + ValueWidth)/mScale;
        float[] vertex = new float[12];
        // top
        float StrWidth = GuideStrSize.get(textindex).width()/mScale;
        float StrWidth_world = StrWidth/(mMyViewWidth/2);
        // Uses the width of "0" (index 7) as the ones digit's width, so the tens digit sits a
        // fixed distance left whatever the ones digit is.
        float Str1Width_world = GuideStrSize.get(7).width()/mScale/(mMyViewWidth/2);
        float StrHeight_world= GuideStrSize.get(textindex).height()/mScale/(mMyViewHeight/2);
        float rpos = DirValueAll/2;
        // The tens digit's right edge sits one "0" width left of the value column's right edge.
        vertex[0] = rpos - Str1Width_world - StrWidth_world;
        vertex[1] = mHintVertices[1]-topoffset;
        vertex[2] = 0;
        vertex[3] = vertex[0];
        vertex[4] = vertex[1]-StrHeight_world;
        vertex[5] = 0;
        vertex[6] = vertex[0] + StrWidth_world;
        vertex[7] = vertex[1];
        vertex[8] = 0;
        vertex[9] = vertex[6];
        vertex[10] = vertex[4];
        vertex[11] = 0;
        // top -- center //
        FloatBuffer buf = makeFloatBuffer(vertex);
        mValue10Vertex[index][0] = buf;
        // buttom
        vertex[1] = vertex[4] - lowoffset;
        vertex[4] = vertex[1]-StrHeight_world;
        vertex[7] = vertex[1];
        vertex[10] = vertex[4];
        // buttom -- center //
        buf = makeFloatBuffer(vertex);
        mValue10Vertex[index][1] = buf;
    }

    /**
     * Places the Balance label from window coordinates: element 1 of mViewPointArray is the window
     * y of the first point, converted to -1..1.
     */
    void makeBalanceVertex(GL10 gl) {
        // Window y is counted from the bottom, so subtracting half the height and dividing by it
        // gives -1..1 directly.
        float Ypos = (mViewPointArray.get(BALANCE_VERTEX_POS_INDEX)-mMyViewHeight/2)/(mMyViewHeight/2);
        float str_w =  GuideStrSize.get(1).width()/mScale/(mMyViewWidth/2);
        float str_h =  GuideStrSize.get(1).height()/mScale/(mMyViewHeight/2);
        float[] vertex = new float[12];
        vertex[0] = -1*(str_w/2);
        vertex[1] = Ypos + str_h;
        vertex[2] = 0;
        vertex[3] = -(str_w/2);
        vertex[4] = Ypos;
        vertex[5] = 0;
        vertex[6] = str_w/2;
        vertex[7] = vertex[1];
        vertex[8] = 0;
        vertex[9] = vertex[6];
        vertex[10] = vertex[4];
        vertex[11] = 0;
        FloatBuffer buf = makeFloatBuffer(vertex);
        mBalanceVertex= buf;
    }

    /**
     * Builds the Balance label as a world-space quad for the 3D scene; it overwrites
     * mBalanceVertex, so whichever builder runs last sets the drawn label.
     */
    void makeBalance3DVertex(GL10 gl) {
        float str_w =  GuideStrSize.get(1).width()/mScale/(mMyViewWidth/2);
        float str_h =  GuideStrSize.get(1).height()/mScale/(mMyViewHeight/2);

        // Enlarged by half again so the label reads at the tilted grid's size.
        str_w  = str_w * 1.5f;
        str_h  = str_h * 1.5f;
        float[] vertex = new float[12];
        vertex[0] = -1*(str_w/2);
        // The bottom edge lies at y 0 and the quad is centred on x 0; drawBalanceGuideText moves
        // it to the top row's y.
        vertex[1] = str_h;
        vertex[2] = 0;
        vertex[3] = -(str_w/2);
        vertex[4] = 0;
        vertex[5] = 0;
        vertex[6] = str_w/2;
        vertex[7] = vertex[1];
        vertex[8] = 0;
        vertex[9] = vertex[6];
        vertex[10] = vertex[4];
        vertex[11] = 0;
        FloatBuffer buf = makeFloatBuffer(vertex);
        mBalanceVertex= buf;
    }

    /**
     * Places the Fader label beside the right end of the top row, turned a quarter turn.
     */
    private synchronized void makeFaderVertex(GL10 gl) {
        float str_h_world;
        float str_w_world;
        float[] vertex = new float[12];

        // ガイド表示位置を設定
        if(mPointArray.size() != 0){
            // The last point of the top row is at (mGridStepMaxX - 1)*3; if the lists are shorter,
            // the method returns before building mFaderVertex.
            int posindex = (mGridStepMaxX-1)*3;
            if(posindex >= mViewPointArray.size()){
                return;
            }

            // Uses the world x of that point; y is fixed at 0, the centre of the grid plane.
            mFaderGuideXpos = mPointArray.get(posindex);
            mFaderGuideYpos = 0;
            float offsetworld = 0;
            mFaderGuideYpos+=offsetworld;
        }
        //fader描画用座標変更
        str_h_world = (float)GuideStrSize.get(0).width()/((float)mMyViewHeight/2f)*1.3f;
        // Width and height swap because the text is turned: the string's length runs vertically,
        // scaled by 1.3 like the Balance label's 1.5.
        str_w_world = (float)GuideStrSize.get(0).height()/((float)mMyViewWidth/2f)*1.3f;//widthとheightは逆です。

        // With texture (0,0) at vertex 0 and s running to vertex 2, the text reads from top to
        // bottom with its glyph tops towards +x.
        vertex[0] = str_w_world;
        vertex[1] = str_h_world/2;
        vertex[2] = 0;
        vertex[3] = 0;
        vertex[4] = vertex[1];
        vertex[5] = 0;
        vertex[6] = vertex[0];
        vertex[7] = -1*(str_h_world/2);
        vertex[8] = 0;
        vertex[9] = vertex[3];
        vertex[10] = vertex[7];
        vertex[11] = 0;
        FloatBuffer buf = makeFloatBuffer(vertex);
        mFaderVertex = buf;

    }

    /**
     * Renders one string into a texture bound to the given name and appends its pixel size to
     * GuideStrSize and its texture coordinates to mTextTextureVertex, so calls must run in texture
     * index order.
     */
    private void drawTextureText(GL10 gl, String textureStr, int texture, int index){

        gl.glBindTexture(GL10.GL_TEXTURE_2D,texture);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);
        Paint Textpaint=new Paint();
        Textpaint.setAntiAlias(true);
        Textpaint.setDither(true);
        Textpaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Fader and Balance labels use one colour resource, all hint strings another; both use the
        // same size.
        if(index != TEXT_TEXTURE_FADER_INDEX && index != TEXT_TEXTURE_BALANCE_INDEX) {
            // ヒント用の文字列表示
            Textpaint.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.Font_Size_n));
            Textpaint.setColor(mContext.getResources().getColor(R.color.Font_Color_001_Enable));
        }else{
            Textpaint.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.Font_Size_n));
            Textpaint.setColor(mContext.getResources().getColor(R.color.Font_Color_100_Enable));
        }
        Paint.FontMetrics StrFontMetrics = Textpaint.getFontMetrics();

        // Height comes from font metrics (bottom - top), so every string with this paint gets the
        // same height whatever its glyphs.
        float textWidth = Textpaint.measureText(textureStr);
        float textheight =StrFontMetrics.bottom - StrFontMetrics.top;
        // Stored so the vertex builders can size each quad in proportion to its text.
        Rect fontrect = new Rect(0,0,(int)textWidth,(int)textheight);
        GuideStrSize.add(fontrect);
        // Rounded up to powers of two; the bitmap is square with the larger side, so 90 by 40 px
        // text gets a 128 by 128 bitmap.
        int w2 = Value2x(2,(int)textWidth);
        int h2 = Value2x(2,(int)textheight);
        int bmplen = w2;
        if(w2<h2) {
            bmplen = h2;
        }

        Bitmap bmp = Bitmap.createBitmap(bmplen,bmplen, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // The baseline is drawn at the ascent's size so the tallest glyphs start near the bitmap's
        // top edge.
        canvas.drawText(textureStr,0,Math.abs(Textpaint.getFontMetrics().ascent),Textpaint);
        // The mipmap filter set below is replaced by plain linear filtering in drawPolygonTexture
        // on every draw.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
        bmp.recycle();

        // Texture coordinates cover only the text: for 90 by 40 px in a 128 bitmap, s runs to
        // about 0.703 and t to 0.3125.
        float txHeight_world = (float)textheight/bmplen;
        float txwidth_world = (float)textWidth/bmplen;
        float[] TextTextureVertex = new float[]{
                0f, 0,
                0, txHeight_world,
                txwidth_world, 0,
                txwidth_world, txHeight_world
        };

        mTextTextureVertex.add(makeFloatBuffer(TextTextureVertex));
    }



    // Baseフレーム
    private void drawBaseGridFrame(GL10 gl) {
        // Alpha and depth testing are on only for the frame and are turned off again so later
        // layers draw in call order.
        gl.glEnable(GL10.GL_ALPHA_TEST);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        drawPolygonTexture(gl, mBoxPolyVertex, mBoxPolyTextureVertex,  pointerTexture,IMAGE_TEXTURE_GRID);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glDisable(GL10.GL_ALPHA_TEST);
        gl.glDisable(GL10.GL_DEPTH_TEST);

    }

    // グリッド点
    private void drawGridPoint(GL10 gl) {
        // Drawn only while touched, as faint 4 pixel points at every grid position.
        if (mTouchFlag) {
            gl.glColor4f(0.2f, 0.2f, 0.2f, 0.1f);
            drawPont(gl, mGridPointVertex, 4);
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    // タッチポインタ
    void drawTouchPoint(GL10 gl){
        // Adds the selected point's world offset to the 3D model-view set just before, so the quad
        // sits on the grid plane.
        gl.glTranslatef(mTouchPosX, mTouchPosY, 0); //単位を合わせる
        int texture;
        // The pressed image is drawn at half alpha, the normal one at 0.9.
        if (mTouchFlag) {
            texture = IMAGE_TEXTURE_TOUCH_POINT_PR;
            gl.glColor4f(1.0f,1.0f,1.0f,0.5f);

        } else {
            texture = IMAGE_TEXTURE_TOUCH_POINT_NR;
            gl.glColor4f(1.0f,1.0f,1.0f,0.9f);
        }
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // A zero z scale flattens the quad onto the grid plane.
        gl.glScalef(1.0f, 1.0f, 0.0f);
        drawPolygonTexture(gl,mTouchVertex,mTouchTextureVertex,pointerTexture,texture);

    }

    // ヒントウインドウ
    private void drawHint(GL10 gl) {
        // The final transform moves to the hint anchor and then scales by mScale, so the hint
        // grows or shrinks around its bottom centre.
        normal2DModelViewConfing(gl);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glScalef(1.0f*mScale, 1.0f*mScale, 1.0f);
        normal2DModelViewConfing(gl);
        // Translation comes before scaling so mHintPosX and mHintPosY stay in unscaled -1..1
        // units.
        gl.glTranslatef(mHintPosX,mHintPosY,0);
        gl.glScalef(1.0f*mScale, 1.0f*mScale, 1.0f);
        gl.glColor4f(1,1,1,1);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        drawPolygonTexture(gl, mHintVertex,mHintTextureVertex,pointerTexture,IMAGE_TEXTURE_HINT);
        normal2DModelViewConfing(gl);
        gl.glTranslatef(mHintPosX,mHintPosY,0);
        gl.glScalef(1.0f*mScale, 1.0f*mScale, 1.0f);
        drawHintTextFader(gl, mGridIndexY);
        drawHintTextBalance(gl, mGridIndexX);
        gl.glColor4f(1,1,1,1);
    }



    private void drawBalanceGuideText(GL10 gl){
        // Moves the label to y of the top row of grid points; the 3D model-view must be freshly
        // loaded, as onDrawFrame does.
        gl.glTranslatef(0, mPointArray.get(BALANCE_VERTEX_POS_INDEX), 0);
        float density = mContext.getResources().getDisplayMetrics().density;
        drawPolygonTexture(gl, mBalanceVertex,mTextTextureVertex.get(BALANCE_VERTEX_POS_INDEX),TextTexture,TEXT_TEXTURE_BALANCE_INDEX);
    }


    private void drawFaderGuideText(GL10 gl){
        // Adds the Fader label offset to the 3D model-view left by drawBaseGridFrame.
        gl.glTranslatef(mFaderGuideXpos,mFaderGuideYpos, 0.0f);
        float density = mContext.getResources().getDisplayMetrics().density;
        drawPolygonTexture(gl, mFaderVertex,mTextTextureVertex.get(FADER_VERTEX_POS_INDEX),TextTexture,TEXT_TEXTURE_FADER_INDEX);

    }

    // Fader位置によって描画するガイドを選択する
    void drawHintTextFader(GL10 gl,int Fader){
        // Rows above the centre count as Front and rows below as Rear; at the centre only Center
        // is drawn, with no number.
        if(Fader == mFaderCntervalue){
            drawPolygonTexture(gl, mDirVertex[HINT_TEXT_VERTEX_CENTER][0],mTextTextureVertex.get(TEXT_TEXTURE_CENTER_INDEX),TextTexture,TEXT_TEXTURE_CENTER_INDEX);
        }else if(Fader < mFaderCntervalue){
            // The direction word is followed by the ones digit; the tens digit is drawn only when
            // it is not zero, so 7 shows as "7" and 17 as "17".
            drawPolygonTexture(gl, mDirVertex[HINT_TEXT_VERTEX_FRONT][0],mTextTextureVertex.get(TEXT_TEXTURE_FRONT_INDEX),TextTexture,TEXT_TEXTURE_FRONT_INDEX);
            // 数値指定
            drawPolygonTexture(gl, mValue1Vertex[mFaderValue1][0],mTextTextureVertex.get(mFaderValue1+TEXT_TEXTURE_NUMBER_TOPINDEX),TextTexture,mFaderValue1+TEXT_TEXTURE_NUMBER_TOPINDEX);
            if(mFaderValue10 != 0) {
                drawPolygonTexture(gl, mValue10Vertex[mFaderValue10][0], mTextTextureVertex.get(mFaderValue10 + TEXT_TEXTURE_NUMBER_TOPINDEX), TextTexture, mFaderValue10 + TEXT_TEXTURE_NUMBER_TOPINDEX);
            }
        }else if(Fader > mFaderCntervalue){
            drawPolygonTexture(gl, mDirVertex[HINT_TEXT_VERTEX_REAR][0],mTextTextureVertex.get(TEXT_TEXTURE_REAR_INDEX),TextTexture,TEXT_TEXTURE_REAR_INDEX);
            //数値指定
            drawPolygonTexture(gl, mValue1Vertex[mFaderValue1][0],mTextTextureVertex.get(mFaderValue1+TEXT_TEXTURE_NUMBER_TOPINDEX),TextTexture,mFaderValue1+TEXT_TEXTURE_NUMBER_TOPINDEX);
            if(mFaderValue10 != 0) {
                drawPolygonTexture(gl, mValue10Vertex[mFaderValue10][0], mTextTextureVertex.get(mFaderValue10 + TEXT_TEXTURE_NUMBER_TOPINDEX), TextTexture, mFaderValue10 + TEXT_TEXTURE_NUMBER_TOPINDEX);
            }
        }
    }

    void drawHintTextBalance(GL10 gl,int Balance){
        if(Balance == mBalanceCntervalue){
            drawPolygonTexture(gl, mDirVertex[HINT_TEXT_VERTEX_CENTER][1],mTextTextureVertex.get(TEXT_TEXTURE_CENTER_INDEX),TextTexture,TEXT_TEXTURE_CENTER_INDEX);
        }else if(Balance < mBalanceCntervalue){
            drawPolygonTexture(gl, mDirVertex[HINT_TEXT_VERTEX_LEFT][1],mTextTextureVertex.get(TEXT_TEXTURE_LEFT_INDEX),TextTexture,TEXT_TEXTURE_LEFT_INDEX);
            // 数値指定
            drawPolygonTexture(gl, mValue1Vertex[mBalanceValue1][1],mTextTextureVertex.get(mBalanceValue1+TEXT_TEXTURE_NUMBER_TOPINDEX),TextTexture,mBalanceValue1+TEXT_TEXTURE_NUMBER_TOPINDEX);
            if(mBalanceValue10 != 0) {
                drawPolygonTexture(gl, mValue10Vertex[mBalanceValue10][1], mTextTextureVertex.get(mBalanceValue10 + TEXT_TEXTURE_NUMBER_TOPINDEX), TextTexture, mBalanceValue10 + TEXT_TEXTURE_NUMBER_TOPINDEX);
            }
        }else if(Balance > mBalanceCntervalue){
            drawPolygonTexture(gl, mDirVertex[HINT_TEXT_VERTEX_RIGHT][1],mTextTextureVertex.get(TEXT_TEXTURE_RIGHT_INDEX),TextTexture,TEXT_TEXTURE_RIGHT_INDEX);
            // 数値指定
            drawPolygonTexture(gl, mValue1Vertex[mBalanceValue1][1],mTextTextureVertex.get(mBalanceValue1+TEXT_TEXTURE_NUMBER_TOPINDEX),TextTexture,mBalanceValue1+TEXT_TEXTURE_NUMBER_TOPINDEX);
            if(mBalanceValue10 != 0) {
                drawPolygonTexture(gl, mValue10Vertex[mBalanceValue10][1], mTextTextureVertex.get(mBalanceValue10 + TEXT_TEXTURE_NUMBER_TOPINDEX), TextTexture, mBalanceValue10 + TEXT_TEXTURE_NUMBER_TOPINDEX);
            }
        }

    }

    private void drawSpeakerF(GL10 gl){

        // 平行投影
        normal2DModelViewConfing(gl);
        // Same scale and vertical shift as the 3D scene so the icons track the grid; each icon
        // reloads the 2D transform so offsets don't add up.
        gl.glScalef(1.0f*mScale, 1.0f*mScale, 1.0f);
        gl.glTranslatef(0,mTranslateY,0);
        gl.glColor4f(1.0f,1.0f,1.0f,mSpFLAlpha);
        // x offsets are divided by mCurrentAspectRate like the hint width, keeping the icons at
        // their base spacing on wider views.
        gl.glTranslatef(SP_HI_LEFT_OFFSET/mCurrentAspectRate, SP_HI_OFFSET, 0);
        // The x scale is also divided by the aspect ratio so the icon keeps its base proportions.
        gl.glScalef(mSpFLScaleRate/+mCurrentAspectRate, mSpFLScaleRate, mSpFLScaleRate);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        drawPolygonTexture(gl, mSpFLVertex, mSpFLTextureVertex, pointerTexture,IMAGE_TEXTURE_SP_FL);
        // right
        // 平行投影
        normal2DModelViewConfing(gl);
        gl.glScalef(1.0f*mScale, 1.0f*mScale, 1.0f);
        gl.glTranslatef(0,mTranslateY,0);
        gl.glColor4f(1.0f,1.0f,1.0f,mSpFRAlpha);
        gl.glTranslatef(SP_HI_RIGHT_OFFSET/mCurrentAspectRate, SP_HI_OFFSET, 0);
        gl.glScalef(mSpFRScaleRate/+mCurrentAspectRate, mSpFRScaleRate, mSpFRScaleRate);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        drawPolygonTexture(gl, mSpFRVertex, mSpFRTextureVertex, pointerTexture,IMAGE_TEXTURE_SP_FR);
        gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
    }


    /**
     * Half-dims a speaker when the hint anchor falls in its corner of the screen; for FL at aspect
     * 1, the anchor must have y above about 0.260 (0.529 - 0.269) and x left of about -0.275
     * (-0.5875 + 0.3125). The centre subwoofer test uses x between -0.3125 and 0.3125.
     */
    private void calcSpHit(){
        // left
        if(mHintPosY > SP_HI_OFFSET - SP_HEIGHT/2 && mHintPosX < SP_HI_LEFT_OFFSET/mCurrentAspectRate + SP_WIDTH/2){
            mSpFLAlpha   = 0.5f;
        }else{
            mSpFLAlpha   = 1.0f;
        }
        // right
        if(mHintPosY > SP_HI_OFFSET - SP_HEIGHT/2 && mHintPosX > SP_HI_RIGHT_OFFSET/mCurrentAspectRate - SP_WIDTH/2){
            mSpFRAlpha   = 0.5f;
        }else{
            mSpFRAlpha   = 1.0f;
        }
        // left
        if(mHintPosY < SP_LOW_OFFSET + SP_HEIGHT/2 && mHintPosX < SP_LOW_LEFT_OFFSET/mCurrentAspectRate+SP_WIDTH / 2){
            mSpRLAlpha   = 0.5f;
        }else{
            mSpRLAlpha   = 1.0f;
        }
        // center low C
        if(mHintPosY < SP_LOW_OFFSET + SP_HEIGHT/2 && mHintPosX >= -1*(SP_WIDTH/2) && mHintPosX <= SP_WIDTH/2){
            mSpSWAlpha   = 0.5f;
        }else{
            mSpSWAlpha   = 1.0f;
        }
        // Low right RR
        if(mHintPosY < SP_LOW_OFFSET + SP_HEIGHT/2 && mHintPosX > SP_LOW_RIGHT_OFFSET/mCurrentAspectRate - SP_WIDTH / 2){
            mSpRRAlpha   = 0.5f;
        }else{
            mSpRRAlpha   = 1.0f;
        }
    }

    // SPアイコンはタッチ範囲からはズレても入っていればOK
    private boolean containTouch(FloatBuffer target,float x,float y){
        // Returns false until calcTouchpointRect has built the pointer rectangle or when no
        // speaker quad is given.
        if(mPointerRect == null) return false;
        if(target == null) return false;
        TouchRect mSpRect = new TouchRect();
        // Converts each corner of the speaker quad, offset by (x, y) in -1..1 units, to
        // top-left-origin pixels; the buffer order top left, bottom left, top right, bottom right
        // decides which corner is which.
        float X = mMyViewWidth/2 + (target.get(0)+x) *(mMyViewWidth/2);
        float Y = mMyViewHeight/2-(target.get(1)+y)*(mMyViewHeight/2);

        float X1= mMyViewWidth/2+(target.get(3)+x)*(mMyViewWidth/2);
        float Y1= mMyViewHeight/2-(target.get(4)+y)*(mMyViewHeight/2);

        float X2= mMyViewWidth/2+(target.get(6)+x)*(mMyViewWidth/2);
        float Y2=  mMyViewHeight/2-(target.get(7)+y)*(mMyViewHeight/2);

        float X3= mMyViewWidth/2+(target.get(9)+x)*(mMyViewWidth/2);
        float Y3=  mMyViewHeight/2-(target.get(10)+y)*(mMyViewHeight/2);

        mSpRect.mTopLeft = new PointF(X,Y);
        mSpRect.mBottomLeft = new PointF(X1,Y1);
        mSpRect.mTopRight = new PointF(X2,Y2);
        mSpRect.mBottomRight = new PointF(X3,Y3);

        // A hit is any pointer corner inside the speaker rectangle.
        if(mSpRect.contains(mPointerRect.mTopLeft.x,mPointerRect.mTopLeft.y) ||
                mSpRect.contains(mPointerRect.mTopRight.x,mPointerRect.mTopRight.y) ||
                mSpRect.contains(mPointerRect.mBottomLeft.x,mPointerRect.mBottomLeft.y) ||
                mSpRect.contains(mPointerRect.mBottomRight.x,mPointerRect.mBottomRight.y)
                ){
            return true;
        }
        // Failing that, a hit is the selected grid point itself inside the rectangle, flipped to
        // top-left origin like the corners.
        int index = mGridIndexY * mGridStepMaxX * 3 + mGridIndexX * 3;
        float nowTouchPosX = mViewPointArray.get(index);
        float nowTouchPosY = (mMyViewHeight)-mViewPointArray.get(index+1);
        if(mSpRect.contains(nowTouchPosX,nowTouchPosY)){
            return true;
        }
        return false;
    }

    private void drawSpeakerR(GL10 gl){
        // 平行投影
        normal2DModelViewConfing(gl);
        // Same placement scheme as drawSpeakerF, using the lower offsets for the rear row.
        gl.glScalef(1.0f*mScale, 1.0f*mScale, 1.0f);
        gl.glTranslatef(0,mTranslateY,0);
        gl.glColor4f(1.0f,1.0f,1.0f,mSpRLAlpha);
        gl.glTranslatef(SP_LOW_LEFT_OFFSET/mCurrentAspectRate, SP_LOW_OFFSET, 0);
        gl.glScalef(mSpRLScaleRate/+mCurrentAspectRate, mSpRLScaleRate, mSpRLScaleRate);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        drawPolygonTexture(gl, mSpRLVertex, mSpRLTextureVertex, pointerTexture,IMAGE_TEXTURE_SP_RL);
        // center
        normal2DModelViewConfing(gl);
        gl.glScalef(1.0f*mScale, 1.0f*mScale, 1.0f);
        gl.glTranslatef(0,mTranslateY,0);
        gl.glColor4f(1.0f,1.0f,1.0f,mSpSWAlpha);
        // The subwoofer stays at x 0, so only its scale depends on the aspect ratio.
        gl.glTranslatef(0, SP_LOW_OFFSET, 0);
        gl.glScalef(mSpSWScaleRate/+mCurrentAspectRate, mSpSWScaleRate, mSpSWScaleRate);
        drawPolygonTexture(gl, mSpSWVertex, mSpSWTextureVertex, pointerTexture,IMAGE_TEXTURE_SP_SW);
        // right
        normal2DModelViewConfing(gl);
        gl.glScalef(1.0f*mScale, 1.0f*mScale, 1.0f);
        gl.glTranslatef(0,mTranslateY,0);
        gl.glColor4f(1.0f,1.0f,1.0f,mSpRRAlpha);
        gl.glTranslatef(SP_LOW_RIGHT_OFFSET/mCurrentAspectRate, SP_LOW_OFFSET, 0);
        gl.glScalef(mSpRRScaleRate/+mCurrentAspectRate, mSpRRScaleRate, mSpRRScaleRate);
        drawPolygonTexture(gl, mSpRRVertex, mSpRRTextureVertex, pointerTexture,IMAGE_TEXTURE_SP_RR);
        gl.glColor4f(1.0f,1.0f,1.0f,1.0f);

    }


    // デバッグ用にグリッドの外側に色をつける
    void drawDebugBG(GL10 gl){
        // Draws a full-screen quad with the texture at IMAGE_TEXTURE_SCALE_CALC.
        float[] BgVertices = {
                -1.0f, 1.0f, 0.0f,
                -1.0f, -1.0f, 0.0f,
                1.0f, 1.0f, 0.0f,
                1.0f, -1.0f, 0.0f
        };
        drawPolygonTexture(gl, BgVertices,mTouchPointTextureVertices,pointerTexture,IMAGE_TEXTURE_SCALE_CALC);
    }

    void drawTouchGridBG(GL10 gl){
        // Same full-screen quad as drawDebugBG.
        float[] BgVertices = {
                -1.0f, 1.0f, 0.0f,
                -1.0f, -1.0f, 0.0f,
                1.0f, 1.0f, 0.0f,
                1.0f, -1.0f, 0.0f
        };
        drawPolygonTexture(gl, BgVertices,mTouchPointTextureVertices,pointerTexture,IMAGE_TEXTURE_SCALE_CALC);
    }

    private void drawPont(GL10 gl, float[] PointVertices,float pointsize) {
        // Texturing is turned off so points take the current colour; a new buffer is built on
        // every call.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glPointSize(pointsize);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // 配列を読み込む
        FloatBuffer mPosVertexBuffer= makeFloatBuffer(PointVertices);
        gl.glVertexPointer(POINT_VERTEX_SIZE, GL10.GL_FLOAT, 0, mPosVertexBuffer);
        // 点を描く
        gl.glDrawArrays(GL10.GL_POINTS, 0, PointVertices.length/POINT_VERTEX_SIZE);
    }

    // 線(2本で一つ)を描画する
    private void drawLineStrip(GL10 gl, FloatBuffer PointVertices,int index) {
        // Draws two vertices from index as one line segment.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(POINT_VERTEX_SIZE, GL10.GL_FLOAT, 0, PointVertices);
        gl.glDrawArrays(GL10.GL_LINE_STRIP,index,2);
    }

    private void drawLineLoop(GL10 gl, FloatBuffer PointVertices,int[] ColorVerticex,int index,int num){
        // Draws num vertices from index as a closed loop in the current colour.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(POINT_VERTEX_SIZE, GL10.GL_FLOAT, 0, PointVertices);
        gl.glDrawArrays(GL10.GL_LINE_LOOP,index,num);
    }

    private void drawPolygonColor(GL10 gl, FloatBuffer PointVertices, FloatBuffer ColorVerticex){
        // Reads four colour floats per vertex; the colour array is disabled again so later
        // textured draws are not tinted per vertex.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glVertexPointer(POINT_VERTEX_SIZE, GL10.GL_FLOAT, 0, PointVertices);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, ColorVerticex);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, PointVertices.limit()/POINT_VERTEX_SIZE);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }

    void drawPolygonTexture(GL10 gl, FloatBuffer PointVertices,FloatBuffer TextureVertex,int[] textuerList,int texture){
        // Always draws four vertices as a triangle strip, so buffers must hold a quad in top-left,
        // bottom-left, top-right, bottom-right order.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textuerList[texture]);
        // Filters and edge clamping are set on each draw and replace the REPEAT and mipmap
        // settings made when the textures were created.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexCoordPointer(TEXTURE_VERTEX_SIZE,GL10.GL_FLOAT,0,TextureVertex);
        gl.glVertexPointer(POINT_VERTEX_SIZE, GL10.GL_FLOAT, 0, PointVertices);
        // Texturing is turned off after each quad so untextured draws that follow are not
        // affected.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }


    private void drawPont(GL10 gl, FloatBuffer PointVertices,float pointsize) {
        // The point count is the buffer's limit divided by three floats per point.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glPointSize(pointsize);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(POINT_VERTEX_SIZE, GL10.GL_FLOAT, 0, PointVertices);
        gl.glDrawArrays(GL10.GL_POINTS, 0, PointVertices.limit()/POINT_VERTEX_SIZE);

    }

    void drawPolygonTexture(GL10 gl, float[] PointVertices,float[] TextureVertex,int[] textuerList,int texture){
        // Same as the buffer version but wraps the arrays in new direct buffers on every call.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textuerList[texture]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        FloatBuffer texturevertex = makeFloatBuffer(TextureVertex);
        gl.glTexCoordPointer(TEXTURE_VERTEX_SIZE,GL10.GL_FLOAT,0,texturevertex);
        FloatBuffer vertex = makeFloatBuffer(PointVertices);
        gl.glVertexPointer(POINT_VERTEX_SIZE, GL10.GL_FLOAT, 0, vertex);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }


    // aim_numが収まる2のべき乗サイズを求める
    int Value2x(int prov_num,int aim_num){
        // Doubles compare_num until aim_num fits: Value2x(2, 90) steps through 4, 8 ... 128 and
        // returns 128; Value2x(2, 3) returns 4, and an exact power such as 4 is kept.
        int compare_num = prov_num*2;
        if(prov_num > aim_num || aim_num > compare_num){
            compare_num = Value2x(compare_num,aim_num);
        }
        return compare_num;
    }

    private FloatBuffer makeFloatBuffer(float[] array) {
        // GL reads vertex data straight from memory, so the buffer is direct, four bytes per
        // float, in native byte order, and rewound so drawing starts at the first float.
        ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(array);
        fb.position(0);
        return fb;
    }

    public synchronized boolean CheckCurrentPos(MotionEvent event){
        // Touch coordinates are view pixels with a top-left origin, the same space as
        // mViewRectArray.
        float x = event.getX();
        float y = event.getY();
        // Hit testing runs only when the cell list matches the current step counts, i.e. after
        // preRenderGridPoint has run for them; otherwise the position is recomputed and false
        // returned.
        if(mViewRectArray.size() == mGridStepMaxX*mGridStepMaxY){
            for(int j=0;j<mGridStepMaxY;j++) {
                for (int i = 0; i < mGridStepMaxX; i++) {
                    // Cells are searched row by row, so a point on a shared edge selects the
                    // earlier cell.
                    TouchRect gridrect = mViewRectArray.get(mGridStepMaxX*j+i);
                    if (gridrect.contains(x, y)) {
                        mGridIndexX = i;
                        mGridIndexY = j;
                        calcDipsPos();
                        calcHintTextvalue();
                        return true;
                    }
                }
            }
        }
        calcDipsPos();
        return false;
    }

    /**
     * Changing a step count rescales the current index from the old step range to the new one
     * with rounding, and clears
     * mInitGrid so the next frame reprojects the grid. initGrid then resets the centre values and
     * speaker scales.
     */
    public synchronized void setScaleMax(int X,int Y){
        // Xを変更した場合、元のIndex値をグリッド補正して変更する
        if(mGridStepMaxX != X){
            // Keeps the same relative position: going from 11 to 21 steps, index 5 becomes
            // round(5*2) = 10; going from 21 to 11, index 7 becomes round(3.5) = 4.
            float xrate = (float)(X-1)/(float)(mGridStepMaxX-1);
            // Adding 0.5 before truncation rounds to nearest for non-negative values.
            mGridIndexX = (int)(mGridIndexX*xrate+0.5f);
            if(mGridStepMaxX <0){
                mGridStepMaxX = 1;
            }else {
                mGridStepMaxX = X;
            }
            // Forces onDrawFrame to reproject the grid for the new count.
            mInitGrid = false;
        }
        if(mGridStepMaxY != Y){
            float yrate = (float)(Y-1)/(float)(mGridStepMaxY-1);
            mGridIndexY = (int)(mGridIndexY*yrate+0.5f);
            if(mGridStepMaxY <0){
                mGridStepMaxY = 1;
            }else {
                mGridStepMaxY = Y;
            }
            mInitGrid = false;
        }
        // Runs only if a count changed, resetting centre values to the new halves.
        if(!mInitGrid)initGrid();
    }

    public void setCurrentValue(int x,int y){
        // Clamps each index to 0..steps-1, then recomputes the pointer, hint and digits.
        if(x >= mGridStepMaxX){
            mGridIndexX = mGridStepMaxX-1;
            if(mGridIndexX<0)mGridIndexX = 0;
        }else if(x<0){
            mGridIndexX = 0;
        }else {
            mGridIndexX = x;
        }
        if(y >= mGridStepMaxY){
            mGridIndexY = mGridStepMaxY-1;
            if(mGridIndexY<0)mGridIndexY = 0;
        }else if(y<0){
            mGridIndexY = 0;
        }else {
            mGridIndexY = y;
        }
        calcDipsPos();
        calcHintTextvalue();
    }


    public int setTouch(boolean enabled){
        // Returns 1 when touch starts, 2 when it ends and -1 when the state does not change.
        if(!mTouchFlag && enabled){
            mTouchFlag = enabled;
            return  1;
        }else if(mTouchFlag && !enabled){
            mTouchFlag = enabled;
            return 2;
        }
        mTouchFlag = enabled;
        return -1;
    }

    public void setTouchPointEnable(boolean enabled){
        // Controls whether onDrawFrame draws the pointer and the hint.
        mVisiblePointer = enabled;
    }

    public Point getGridPos(){
        // Returns the selected column and row as x and y.
        Point pos = new Point(mGridIndexX,mGridIndexY);
        return pos;
    }

    /**
     * View size in pixels, set in onSurfaceChanged and used for every pixel to -1..1 conversion.
     */
    private float mMyViewWidth = 0;
    private float mMyViewHeight = 0;

    /**
     * Pixel reach read in the constructor; see preRenderGridPoint.
     */
    private int mTopOverlen = 0;

    /**
     * A four-corner screen area with a top-left origin; the corners may form a trapezoid, as
     * projected grid cells do.
     */
    class TouchRect{
        PointF mTopLeft;
        PointF mTopRight;
        PointF mBottomLeft;
        PointF mBottomRight;

        public boolean contains(float x, float y) {

            // The bounding box takes the outer x of each side, but top and bottom come from the
            // left corners only.
            float areaL = mTopLeft.x;
            if(mBottomLeft.x < areaL) areaL = mBottomLeft.x;
            float areaR = mTopRight.x;
            if(mBottomRight.x > areaR) areaR = mBottomRight.x;
            float areaT = mTopLeft.y;
            float areaB = mBottomLeft.y;
            // 先に四角の範囲内にいるかチェック
            if((int)(areaT-0.5f)<=y && (int)(areaB+0.5)>=y){
                if((int)(areaL-0.5f)<=x && (int)(areaR+0.5)>=x){
                    float aL = 0;
                    if(mBottomLeft.x - mTopLeft.x != 0) {
                        // Slope of the left edge as dy/dx; a vertical edge keeps slope 0 and falls
                        // back to the top-left x below.
                        aL = (mBottomLeft.y - mTopLeft.y) / (mBottomLeft.x - mTopLeft.x);
                    }
                    float bL = mTopLeft.y - mTopLeft.x * aL;
                    float aR = 0;
                    if(mBottomRight.x - mTopRight.x != 0) {
                        aR = (mBottomRight.y - mTopRight.y) / (mBottomRight.x - mTopRight.x);
                    }
                    float bR = mTopRight.y - mTopRight.x * aR;
                    float xL = mTopLeft.x;
                    // Solves y = a*x + b for x on each edge: with TL (100,50) and BL (90,100), a
                    // is -5, b is 550, and at y 75 the left bound is 95.
                    if(aL!=0)xL = (y-bL)/aL;
                    float xR = mTopRight.x;
                    if(aR!=0)xR = (y-bR)/aR;
                    if((int)(xL-0.5f)<=x && (int)(0.5f+xR)>=x) return true;
                }
            }
            return false;
        }
    }

    void drawDebugPoint(GL10 gl){
        // Draws four points at the origin, 7 pixels wide.
        float[] BgVertices = {
                0.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 0.0f
        };
        drawPont(gl,BgVertices,7.0f);
    }

    /**
     * Reads Mygl's matrices into arrays for gluProject when the GL context cannot report them.
     */
    class MyMatrix{
        public float mModelView[] = new float[16];
        public float mProjection[] = new float[16];

        public MyMatrix(){

        }
        public void getCurrentState(MatrixTracking gl){
            getCurrentProjection(gl);
            getCurrentModelView(gl);
        }
        public void getCurrentModelView(MatrixTracking gl){
            this.getMatrix(gl, GL10.GL_MODELVIEW, mModelView);
        }
        public void getCurrentProjection(MatrixTracking gl){
            this.getMatrix(gl, GL10.GL_PROJECTION, mProjection);
        }
        /**
         * Switches Mygl's matrix mode before reading, so Mygl is left in the last mode requested;
         * normal3DModelViewConfing sets the mode again before its next use.
         */
        private void getMatrix(MatrixTracking gl, int mode, float[] mat) {
            gl.glMatrixMode(mode);
            gl.getMatrix(mat, 0);
        }
    }
}
