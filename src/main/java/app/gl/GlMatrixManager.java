/*
 * Keeps one MatrixStack for each of the GL modelview, projection and texture modes, in the manner
 * of the fixed-function GL API. setMatrixMode chooses which stack is current. Every transform,
 * load and read then goes to that stack alone. Modelview is current until the mode changes.
 */
package app.gl;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

class GlMatrixManager {
    private MatrixStack modelMatrix;
    private MatrixStack projectionMatrix;
    private MatrixStack textureMatrix;
    private MatrixStack current;
    private int matrixMode;

    public GlMatrixManager(GL gl) {
        this.modelMatrix = new MatrixStack();
        this.projectionMatrix = new MatrixStack();
        this.textureMatrix = new MatrixStack();
        this.current = this.modelMatrix;
        this.matrixMode = GL10.GL_MODELVIEW;
    }

    /**
     * Copies the 16 floats of the current matrix into dest starting at offset, so dest needs at
     * least offset + 16 slots.
     */
    public void getMatrix(float[] dest, int offset) {
        this.current.getMatrix(dest, offset);
    }

    public void frustum(float left, float right, float bottom, float top, float zNear, float zFar) {
        this.current.frustum(left, right, bottom, top, zNear, zFar);
    }

    public void loadIdentity() {
        this.current.setIdentity();
    }

    /**
     * An unknown mode throws before current or matrixMode is touched, so the previous mode stays
     * in effect.
     */
    public void setMatrixMode(int mode) {
        switch (mode) {
            case GL10.GL_MODELVIEW:
                this.current = this.modelMatrix;
                break;
            case GL10.GL_PROJECTION:
                this.current = this.projectionMatrix;
                break;
            case GL10.GL_TEXTURE:
                this.current = this.textureMatrix;
                break;
            default:
                throw new IllegalArgumentException("Unknown matrix mode: " + mode);
        }
        this.matrixMode = mode;
    }

    public void rotate(float a, float x, float y, float z) {
        this.current.rotate(a, x, y, z);
    }

    public void scale(float x, float y, float z) {
        this.current.scale(x, y, z);
    }

    public void translate(float x, float y, float z) {
        this.current.translate(x, y, z);
    }

    public void setViewport(int i, int j, int k, int l) {
    }

}
