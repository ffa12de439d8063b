/*
 * Holds 4x4 float matrices in one flat array that has room for 32 of them. Every operation reads
 * and writes the 16 floats at offset through android.opengl.Matrix. offset is never changed from
 * 0, so all work is done on the first slot.
 */
package app.gl;

import android.opengl.Matrix;

public class MatrixStack {
    private float[] matrices;
    private float[] tempMatrix;
    private int offset;

    public MatrixStack() {
        allocate(32);
    }

    private void allocate(int size) {
        this.matrices = new float[size * 16];
        // 32 floats hold two matrices: the rotation in slots 0 to 15 and a copy of the current
        // matrix in slots 16 to 31.
        this.tempMatrix = new float[32];
        this.setIdentity();
    }

    public void getMatrix(float[] dest, int mtxOffset) {
        System.arraycopy(this.matrices, this.offset, dest, mtxOffset, 16);
    }

    public void frustum(float left, float right, float bottom, float top, float zNear, float zFar) {
        Matrix.frustumM(this.matrices, this.offset, left, right, bottom, top, zNear, zFar);
    }

    public void setIdentity() {
        Matrix.setIdentityM(this.matrices, this.offset);
    }

    /**
     * Matrix.multiplyMM must not write over its own inputs, so the current matrix is first copied
     * into tempMatrix. The result is current × rotation, which applies the rotation in local
     * space, as rotateM does.
     */
    public void rotate(float a, float x, float y, float z) {
        Matrix.setRotateM(this.tempMatrix, 0, a, x, y, z);
        System.arraycopy(this.matrices, this.offset, this.tempMatrix, 16, 16);
        Matrix.multiplyMM(this.matrices, this.offset, this.tempMatrix, 16, this.tempMatrix, 0);
    }

    public void scale(float x, float y, float z) {
        Matrix.scaleM(this.matrices, this.offset, x, y, z);
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(this.matrices, this.offset, x, y, z);
    }

}
