package org.andengine.opengl.vbo;

/** Stand-in for AndEngine's vertex buffer manager: nothing is uploaded. */
public class VertexBufferObjectManager {
}
