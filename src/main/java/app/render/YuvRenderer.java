/*
 * Draws YUV 4:2:0 video frames with OpenGL ES 2.0. The luma and chroma planes are uploaded as
 * luminance textures and converted to RGB by a fragment shader on a full-screen quad. The producer
 * methods updateFrame, updateYuvPlanes and uploadStridedFrame copy a frame into shared plane
 * buffers under the object lock; draw, on the GL thread, uploads those buffers and renders either
 * the frame or a black quad. setVideoSize must run before any frame is accepted, because it
 * allocates the buffers, and draw does nothing until setVideoSize or onSurfaceChanged sets
 * matrixDirty. The transform comes from updateMatrix after updateFrame or uploadStridedFrame, and
 * from updateMatrixForFormat after updateYuvPlanes.
 */
package app.render;

import android.opengl.GLES20;
import android.util.Log;

import com.norbeza.android.TrackingHook;
import com.norbeza.android.VCS_EVENT_TYPE;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * Every GL handle, plane buffer and piece of transform state is a public mutable field; the plane
 * buffers are written by the producers and read by draw inside synchronized(this) blocks.
 */
public final class YuvRenderer {
    /**
     * Identity matrix the transform starts from.
     */
    public static final float[] IDENTITY_MATRIX = TrackingHook.identity();
    /**
     * Four clip-space corners in triangle-strip order (bottom-left, bottom-right, top-left,
     * top-right), two floats each, so four strip vertices cover the whole viewport before the
     * matrix, scale and translation move them.
     */
    public final float[] vertexCoords = new float[]{
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };
    /**
     * Direct, native-order copy of vertexCoords handed to glVertexAttribPointer, which reads it
     * from client memory; draw returns after clearing when it is null, as it is after release.
     */
    public FloatBuffer vertexBuffer = null;
    /**
     * Texture coordinates paired with vertexCoords: t is 1 at the bottom vertices and 0 at the
     * top, so the first row uploaded from yBuffer appears at the top of the quad.
     */
    public FloatBuffer texCoordBuffer = null;
    /**
     * Linked shader program, or 0 when linking failed or after release.
     */
    public int program = 0;
    /**
     * Plane texture names: index 0 holds Y, index 1 holds U for I420 or the interleaved chroma
     * otherwise, and index 2 holds V and is bound only for I420.
     */
    public final int[] textures = new int[3];
    /**
     * Filled again on every textured draw, since the sampler set depends on the current
     * frameFormat.
     */
    public final int[] samplerLocations = new int[3];
    /**
     * Looked up once after linking; if the program failed to link they stay -1, and GL ignores
     * uniform calls at location -1.
     */
    public int positionLoc = -1;
    public int texCoordLoc = -1;
    public int yuvTypeLoc = -1;
    public int matrixLoc = -1;
    public int blackLoc = -1;
    /**
     * Viewport size used by glViewport and by the aspect calculations; these defaults hold until
     * onSurfaceChanged supplies the real surface size.
     */
    public int viewWidth = 720;
    public int viewHeight = 1280;
    /**
     * Largest frame array updateFrame accepts, set by setVideoSize to width × height × 3 / 2; zero
     * until then, so every frame is dropped before a size is known.
     */
    public int tempBufferSize = 0;
    /**
     * draw uploads the plane buffers only while this is false; accepted producer calls and the
     * black draw path set it false.
     */
    public boolean frameUploaded = false;
    /**
     * Accepted frames clear this; while renderWhenIdle is false, a true value makes draw paint
     * black instead of the frame.
     */
    public boolean forceRefresh = false;
    public boolean renderWhenIdle = true;
    /**
     * Pixel format of the incoming frames. 0x30323449 ("I420") is uploaded as three planes
     * (Y + U + V), any other format as Y plus one interleaved chroma plane.
     */
    public int frameFormat = VCS_EVENT_TYPE.YUVI420;
    /**
     * Set once setVideoSize has allocated the buffers; producers copy nothing until then, though
     * they still set frameAvailable.
     */
    public boolean buffersAllocated = false;
    /**
     * Plane size used for copying and texture upload; setVideoSize keeps it equal to videoWidth
     * and videoHeight.
     */
    public int frameWidth = 100;
    public int frameHeight = 100;
    /**
     * Video size fed to the matrix builders; setVideoSize compares against it and skips
     * reallocation when the size is unchanged.
     */
    public int videoWidth = 100;
    public int videoHeight = 100;
    /**
     * Last value given to setFitMode, read only to detect a change; the matrix builders read
     * fitMode.
     */
    public int scaleType = 2;
    /**
     * Gate for draw: until setVideoSize or onSurfaceChanged sets it, draw does nothing, not even
     * clear the screen.
     */
    public boolean matrixDirty = false;
    public boolean vertexBufferFresh = true;
    /**
     * When false, updateMatrix leaves the matrix alone and resets setupCount instead.
     */
    public boolean hasFrame = false;
    /**
     * Counts draw-time calls to updateMatrixForFormat, which draw makes only while the count is
     * below 3; changes of size, surface, fit mode or color format reset it to 0.
     */
    public int setupCount = 0;
    public boolean ready = false;
    /**
     * Set by every producer call, including ones that return early; draw renders the frame only
     * when this and the upload result are both true.
     */
    public boolean frameAvailable = false;
    /**
     * Counts draw calls made past the matrixDirty gate, drawn or not.
     */
    public int drawCount = 0;
    /**
     * A 16-element copy, so builders that edit transformMatrix in place leave IDENTITY_MATRIX
     * unchanged.
     */
    public float[] transformMatrix = Arrays.copyOf(IDENTITY_MATRIX, 16);
    /**
     * Heap plane buffers with zero capacity until setVideoSize sizes them; draw treats a
     * zero-capacity yBuffer as no frame and paints black.
     */
    public ByteBuffer yBuffer = ByteBuffer.allocate(0);
    public ByteBuffer uBuffer = ByteBuffer.allocate(0);
    public ByteBuffer vBuffer = ByteBuffer.allocate(0);
    public ByteBuffer uvBuffer = ByteBuffer.allocate(0);
    /**
     * Scratch array of width × height × 3 / 2 bytes that uploadStridedFrame fills with the stride
     * padding removed before passing it to updateFrame.
     */
    public byte[] packedBuffer = null;
    /**
     * displayMode, fillMode and orientation pick the flip and rotation in updateMatrix; with the
     * defaults 1, true and 90 it flips (true, false) and rotates by 0.
     */
    public int displayMode = 1;
    public boolean fillMode = true;
    public boolean matrixValid = false;
    public int orientation = 90;
    /**
     * Picks the rotation branch in updateMatrixForFormat; updateYuvPlanes and uploadStridedFrame
     * set it and reset setupCount when it changes.
     */
    public int colorFormat = -1;
    /**
     * Inputs to updateRotatedMatrix, which replaces both other builders whenever useCustomMatrix
     * is true.
     */
    public boolean flipHorizontal = false;
    public boolean flipVertical = false;
    public int rotation = 0;
    public int fitMode = 2;
    public boolean useCustomMatrix = false;
    public final float[] clearColor = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
    public int scaleLoc = -1;
    public int translationLoc = -1;

    /**
     * Zoom applied in the vertex shader after the matrix: x and y are multiplied by scaleFactor,
     * then translateX and translateY are added in clip-space units; onSurfaceChanged resets all
     * three.
     */
    public float scaleFactor = 1.0f;
    public float translateX = 0.0f;
    public float translateY = 0.0f;
    public boolean zoomEnabled = false;
    /**
     * Written by updateMatrixForFormat from comparing the video and view aspect ratios.
     */
    public boolean flipX = true;
    public boolean flipY = true;

    /**
     * Builds the program, reads the attribute and uniform locations, creates the three plane
     * textures and fills both vertex buffers; every step is a GL call, so the constructing thread
     * needs a current GLES context.
     */
    public YuvRenderer() {
        int vertexShader;
        // 35633 is GL_VERTEX_SHADER; the shader multiplies the position by vMatrix, scales x and y
        // by scale and adds Translation.
        vertexShader = GLES20.glCreateShader(35633);
        if (vertexShader != 0) {
            GLES20.glShaderSource(vertexShader, "attribute vec4 vPosition;attribute vec2 texCoord;uniform mat4 vMatrix;uniform float scale;uniform vec4 Translation;varying vec2 tc;void main() {gl_Position =vMatrix*vPosition;gl_Position.x=gl_Position.x*scale;gl_Position.y=gl_Position.y*scale;gl_Position=gl_Position+Translation;tc = texCoord;}");
            GLES20.glCompileShader(vertexShader);
            int[] compileStatus = new int[1];
            // 35713 is GL_COMPILE_STATUS; a 0 result means compilation failed.
            GLES20.glGetShaderiv(vertexShader, 35713, compileStatus, 0);
            if (compileStatus[0] == 0) {
                GLES20.glDeleteShader(vertexShader);
                vertexShader = 0;
            }
        }

        // 35632 is GL_FRAGMENT_SHADER. Y is expanded from video range with (Y − 16/255) × 1.164,
        // chroma is centred at 128/255, and the BT.601 coefficients follow; for Y = 235 and U = V
        // = 128 that gives about 0.859 × 1.164 ≈ 1.0 in every channel, white. yuvType picks where
        // U and V are read, and a non-zero myblack outputs vec4(0.0).
        int fragmentShader = GLES20.glCreateShader(35632);
        if (fragmentShader != 0) {
            GLES20.glShaderSource(fragmentShader, "precision mediump float;uniform sampler2D samplerY;uniform sampler2D samplerU;uniform sampler2D samplerV;uniform sampler2D samplerUV;uniform int yuvType;uniform int myblack;varying vec2 tc;void main() {  vec4 c = vec4((texture2D(samplerY, tc).r - 16./255.) * 1.164);  vec4 U; vec4 V;  if (yuvType == 0){    U = vec4(texture2D(samplerU, tc).r - 128./255.);    V = vec4(texture2D(samplerV, tc).r - 128./255.);  } else if (yuvType == 1){    U = vec4(texture2D(samplerUV, tc).r - 128./255.);    V = vec4(texture2D(samplerUV, tc).a - 128./255.);  } else {    U = vec4(texture2D(samplerUV, tc).a - 128./255.);    V = vec4(texture2D(samplerUV, tc).r - 128./255.);  }   c += V * vec4(1.596, -0.813, 0, 0);  c += U * vec4(0, -0.392, 2.017, 0);  c.a = 1.0;if(myblack==0){  gl_FragColor = c;}else{gl_FragColor=vec4(0.0);}}");
            GLES20.glCompileShader(fragmentShader);
            int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(fragmentShader, 35713, compileStatus, 0);
            if (compileStatus[0] == 0) {
                GLES20.glDeleteShader(fragmentShader);
                fragmentShader = 0;
            }
        }

        program = GLES20.glCreateProgram();
        // Reading glGetError clears any error flag left by earlier GL calls.
        GLES20.glGetError();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Deleting attached shaders only flags them; GL frees them once the program itself is
        // deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] linkStatus = new int[2];
        // 35714 is GL_LINK_STATUS; only the first element of linkStatus is written.
        GLES20.glGetProgramiv(program, 35714, linkStatus, 0);
        if (linkStatus[0] != 1) {
            String msg = "Could not link program: " + GLES20.glGetProgramInfoLog(program);
            Log.w("MyGLProgram", msg);
            GLES20.glDeleteProgram(program);
            program = 0;
        }

        GLES20.glGetError();
        positionLoc = GLES20.glGetAttribLocation(program, "vPosition");
        texCoordLoc = GLES20.glGetAttribLocation(program, "texCoord");
        yuvTypeLoc = GLES20.glGetUniformLocation(program, "yuvType");
        matrixLoc = GLES20.glGetUniformLocation(program, "vMatrix");
        blackLoc = GLES20.glGetUniformLocation(program, "myblack");
        scaleLoc = GLES20.glGetUniformLocation(program, "scale");
        translationLoc = GLES20.glGetUniformLocation(program, "Translation");
        // Creates the three texture names once; their storage is allocated later by glTexImage2D
        // in uploadPlane and draw.
        GLES20.glGenTextures(3, textures, 0);
        GLES20.glGetError();
        // 4 bytes per float, allocated direct and in native byte order because GL reads it from
        // client memory.
        ByteBuffer texByteBuffer = ByteBuffer.allocateDirect(this.vertexCoords.length * 4);
        texByteBuffer.order(ByteOrder.nativeOrder());
        this.vertexBuffer = texByteBuffer.asFloatBuffer();
        FloatBuffer vertexFloatBuffer = this.vertexBuffer;

        vertexFloatBuffer.put(this.vertexCoords);
        FloatBuffer floatBuffer = this.vertexBuffer;
        // Rewinds after put so GL reads from the first coordinate rather than from the end of the
        // buffer.
        floatBuffer.position(0);
        // 32 bytes hold 8 floats, one (s, t) pair per vertex.
        ByteBuffer buf = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        this.texCoordBuffer = buf.asFloatBuffer();
        this.texCoordBuffer.put(new float[]{0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f});
        this.texCoordBuffer.position(0);
    }

    /**
     * Acts only when the type differs from scaleType. updateMatrix runs before fitMode is
     * assigned, so it still sees the old mode; clearing matrixValid makes the next drawn frame
     * rebuild with the new one.
     */
    public final void setFitMode(int type) {
        if (scaleType != type) {
            scaleType = type;
            // Only the first change rebuilds the vertex buffer, with the same vertexCoords; after
            // that vertexBufferFresh stays false.
            if (vertexBufferFresh) {
                vertexBuffer.clear();
                vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                vertexBuffer.put(vertexCoords);
                vertexBuffer.position(0);
                vertexBufferFresh = false;
            }
            setupCount = 0;
            updateMatrix();
            matrixValid = false;
            fitMode = type;
        }
    }

    /**
     * Builds transformMatrix for frames from updateFrame or uploadStridedFrame. Unlike the other
     * two builders it does not start from a fresh identity and passes the current transformMatrix
     * to TrackingHook.fitMatrix. With fillMode the video size goes in as is; otherwise width and
     * height are swapped and a 90 or 270 degree rotation follows.
     */
    public final void updateMatrix() {
        if (hasFrame) {
            if (useCustomMatrix) {
                updateRotatedMatrix();
            } else if (fillMode) {
                int scale = fitMode;
                int s = videoWidth;
                int h = videoHeight;
                int w = viewWidth;
                int vh = viewHeight;
                TrackingHook.fitMatrix(transformMatrix, scale, s, h, w, vh);
                if (displayMode == 1) {
                    if (orientation == 270) {
                        TrackingHook.flip(transformMatrix, true, false);
                        TrackingHook.rotate(transformMatrix, 180.0f);
                    } else {
                        TrackingHook.flip(transformMatrix, true, false);
                        TrackingHook.rotate(transformMatrix, 0.0f);
                    }
                } else if (orientation == 270) {
                    TrackingHook.rotate(transformMatrix, 180.0f);
                } else {
                    TrackingHook.rotate(transformMatrix, 0.0f);
                }
            } else {
                // Video width and height are swapped here. With orientation 0 and displayMode 0
                // the rotation is 270; every other case rotates by 90, with a vertical flip first
                // when displayMode is 1 and orientation is not 0.
                int scale = fitMode;
                int s = videoHeight;
                int h = videoWidth;
                int w = viewWidth;
                int vh = viewHeight;
                TrackingHook.fitMatrix(transformMatrix, scale, s, h, w, vh);
                if (orientation == 0) {
                    if (displayMode == 1) {
                        TrackingHook.flip(transformMatrix, true, false);
                        TrackingHook.rotate(transformMatrix, 90.0f);
                    } else {
                        TrackingHook.rotate(transformMatrix, 270.0f);
                    }
                } else if (displayMode == 1) {
                    TrackingHook.flip(transformMatrix, false, true);
                    TrackingHook.rotate(transformMatrix, 90.0f);
                } else {
                    TrackingHook.rotate(transformMatrix, 90.0f);
                }
            }
        } else {
            // The matrix stays as is and setupCount restarts, so draw gives updateMatrixForFormat
            // three more passes.
            setupCount = 0;
        }
    }

    /**
     * Starts from identity, fits with width and height swapped for rotation 90 or 270, then flips
     * and rotates; for a 1920×1080 video at rotation 90, fitMatrix receives 1080, 1920 as the
     * video size.
     */
    public final void updateRotatedMatrix() {
        transformMatrix = TrackingHook.identity();
        if (rotation == 90 || rotation == 270) {
            TrackingHook.fitMatrix(transformMatrix, fitMode, videoHeight, videoWidth, viewWidth, viewHeight);
        } else {
            TrackingHook.fitMatrix(transformMatrix, fitMode, videoWidth, videoHeight, viewWidth, viewHeight);
        }

        TrackingHook.flip(transformMatrix, flipHorizontal, flipVertical);
        TrackingHook.rotate(transformMatrix, rotation);
    }

    /**
     * Acts only while hasFrame is false, which updateYuvPlanes sets. updateFrame and
     * uploadStridedFrame set hasFrame true, and then only updateMatrix acts, so the last producer
     * method called decides which of the two builds the transform. In each branch below, each of
     * the four listed colorFormat values fixes one rotation angle, and any other value goes
     * through TrackingHook.fitMatrix with angle 0.
     */
    public final void updateMatrixForFormat() {
        // The first branch covers every colorFormat except the four VIDEO_ESCREEN values, the
        // VIDEO_CAMERA values included; the second covers only the ESCREEN values.
        if (colorFormat != VCS_EVENT_TYPE.VIDEO_ESCREEN_0 && colorFormat != VCS_EVENT_TYPE.VIDEO_ESCREEN_90 && colorFormat != VCS_EVENT_TYPE.VIDEO_ESCREEN_180 && colorFormat != VCS_EVENT_TYPE.VIDEO_ESCREEN_270) {
            if (!hasFrame) {
                if (useCustomMatrix) {
                    updateRotatedMatrix();
                } else {
                    synchronized (this) {
                        // Float division, so a zero width or height gives Infinity or NaN instead
                        // of an exception; every comparison with NaN is false, which sends that
                        // case to the last sub-branch.
                        float viewAspect = (float) viewWidth / (float) viewHeight;
                        float videoAspect = (float) videoWidth / (float) videoHeight;
                        float videoInvAspect = (float) videoHeight / (float) videoWidth;
                        transformMatrix = TrackingHook.identity();
                        float[] matrix = transformMatrix;
                        boolean mirror;
                        int angle;
                        // For a 1920×1080 video on a 720×1280 view, videoAspect 1.778 exceeds
                        // viewAspect 0.5625, so flipX becomes false and flipY true.
                        if (colorFormat == VCS_EVENT_TYPE.VIDEO_CAMERA_0) {
                            if (videoAspect == viewAspect) {
                                flipX = true;
                                flipY = true;
                                TrackingHook.fitMatrix(matrix, fitMode, videoWidth, videoHeight, viewWidth, viewHeight);
                            } else if (videoAspect > viewAspect) {
                                flipX = false;
                                flipY = true;
                                TrackingHook.fitMatrix(matrix, fitMode, videoWidth, videoHeight, viewWidth, viewHeight);
                            } else {
                                flipX = true;
                                flipY = false;
                                TrackingHook.fitMatrix(matrix, fitMode, videoWidth, videoHeight, viewWidth, viewHeight);
                            }
                            mirror = false;
                            angle = 0;
                        } else if (colorFormat == VCS_EVENT_TYPE.VIDEO_CAMERA_90) {
                            // Quarter-turn formats compare the inverted aspect: 1080/1920 = 0.5625
                            // equals 720/1280 exactly, so both flags become true. The three
                            // fitMatrix calls below pass the same arguments, width and height
                            // swapped, so only the flags depend on the comparison.
                            if (videoInvAspect == viewAspect) {
                                flipX = true;
                                flipY = true;
                            } else if (videoInvAspect > viewAspect) {
                                flipX = false;
                                flipY = true;
                            } else {
                                flipX = true;
                                flipY = false;
                            }

                            if (videoAspect == viewAspect) {
                                TrackingHook.fitMatrix(matrix, fitMode, videoHeight, videoWidth, viewWidth, viewHeight);
                            } else if (videoAspect > viewAspect) {
                                TrackingHook.fitMatrix(matrix, fitMode, videoHeight, videoWidth, viewWidth, viewHeight);
                            } else {
                                TrackingHook.fitMatrix(matrix, fitMode, videoHeight, videoWidth, viewWidth, viewHeight);
                            }
                            mirror = true;
                            angle = 90;
                        } else if (colorFormat == VCS_EVENT_TYPE.VIDEO_CAMERA_180) {
                            if (videoAspect == viewAspect) {
                                flipX = true;
                                flipY = true;
                                TrackingHook.fitMatrix(matrix, fitMode, videoWidth, videoHeight, viewWidth, viewHeight);
                            } else if (videoAspect > viewAspect) {
                                flipX = false;
                                flipY = true;
                                TrackingHook.fitMatrix(matrix, fitMode, videoWidth, videoHeight, viewWidth, viewHeight);
                            } else {
                                flipX = true;
                                flipY = false;
                                TrackingHook.fitMatrix(matrix, fitMode, videoWidth, videoHeight, viewWidth, viewHeight);
                            }
                            mirror = false;
                            angle = 180;
                        } else if (colorFormat == VCS_EVENT_TYPE.VIDEO_CAMERA_270) {
                            if (videoInvAspect == viewAspect) {
                                flipX = true;
                                flipY = true;
                            } else if (videoInvAspect > viewAspect) {
                                flipX = false;
                                flipY = true;
                            } else {
                                flipX = true;
                                flipY = false;
                            }

                            if (videoAspect == viewAspect) {
                                TrackingHook.fitMatrix(matrix, fitMode, videoHeight, videoWidth, viewWidth, viewHeight);
                            } else if (videoAspect > viewAspect) {
                                TrackingHook.fitMatrix(matrix, fitMode, videoHeight, videoWidth, viewWidth, viewHeight);
                            } else {
                                TrackingHook.fitMatrix(matrix, fitMode, videoHeight, videoWidth, viewWidth, viewHeight);
                            }
                            mirror = false;
                            angle = 90;
                        } else {
                            // Any colorFormat outside the four camera values fits without swapping
                            // and gets no mirror and no rotation.
                            flipX = true;
                            flipY = true;
                            TrackingHook.fitMatrix(matrix, fitMode, videoWidth, videoHeight, viewWidth, viewHeight);
                            mirror = false;
                            angle = 0;
                        }

                        // Flip runs before rotate; mirror is true only for VIDEO_CAMERA_90.
                        TrackingHook.flip(transformMatrix, mirror, false);
                        TrackingHook.rotate(transformMatrix, angle);
                    }
                }
            }
        } else if (!hasFrame) {
            if (useCustomMatrix) {
                updateRotatedMatrix();
            } else {
                // Same aspect arithmetic, but no flip is applied to the matrix: the ESCREEN values
                // only rotate, 0→0, 90→270, 180→180, 270→90.
                float viewAspect = (float) viewWidth / (float) viewHeight;
                float videoAspect = (float) videoWidth / (float) videoHeight;
                float videoInvAspect = (float) videoHeight / (float) videoWidth;
                transformMatrix = TrackingHook.identity();

                float[] matrix = transformMatrix;
                int angle;
                if (colorFormat == VCS_EVENT_TYPE.VIDEO_ESCREEN_0) {
                    if (videoAspect == viewAspect) {
                        flipX = true;
                        flipY = true;
                        TrackingHook.fitMatrix(matrix, fitMode, videoWidth, videoHeight, viewWidth, viewHeight);
                    } else if (videoAspect > viewAspect) {
                        // In the ESCREEN_0 branch only flipX changes when the aspects differ;
                        // flipY keeps its previous value.
                        flipX = true;
                        TrackingHook.fitMatrix(matrix, fitMode, videoWidth, videoHeight, viewWidth, viewHeight);
                    } else {
                        flipX = false;
                        TrackingHook.fitMatrix(matrix, fitMode, videoWidth, videoHeight, viewWidth, viewHeight);
                    }
                    angle = 0;
                } else if (colorFormat == VCS_EVENT_TYPE.VIDEO_ESCREEN_90) {
                    if (videoInvAspect == viewAspect) {
                        flipX = true;
                        flipY = true;
                    } else if (videoInvAspect > viewAspect) {
                        flipX = true;
                        flipY = false;
                    } else {
                        flipX = false;
                        flipY = true;
                    }

                    if (videoAspect == viewAspect) {
                        TrackingHook.fitMatrix(matrix, fitMode, videoHeight, videoWidth, viewWidth, viewHeight);
                    } else if (videoAspect > viewAspect) {
                        TrackingHook.fitMatrix(matrix, fitMode, videoHeight, videoWidth, viewWidth, viewHeight);
                    } else {
                        TrackingHook.fitMatrix(matrix, fitMode, videoHeight, videoWidth, viewWidth, viewHeight);
                    }
                    angle = 270;
                } else if (colorFormat == VCS_EVENT_TYPE.VIDEO_ESCREEN_180) {
                    if (videoAspect == viewAspect) {
                        flipX = true;
                        flipY = true;
                        TrackingHook.fitMatrix(matrix, fitMode, videoWidth, videoHeight, viewWidth, viewHeight);
                    } else if (videoAspect > viewAspect) {
                        flipX = false;
                        flipY = true;
                        TrackingHook.fitMatrix(matrix, fitMode, videoWidth, videoHeight, viewWidth, viewHeight);
                    } else {
                        flipX = true;
                        flipY = false;
                        TrackingHook.fitMatrix(matrix, fitMode, videoWidth, videoHeight, viewWidth, viewHeight);
                    }
                    angle = 180;
                } else if (colorFormat == VCS_EVENT_TYPE.VIDEO_ESCREEN_270) {
                    if (videoInvAspect == viewAspect) {
                        flipX = true;
                        flipY = true;
                    } else if (videoInvAspect > viewAspect) {
                        flipX = false;
                        flipY = true;
                    } else {
                        flipX = true;
                        flipY = false;
                    }

                    if (videoAspect == viewAspect) {
                        TrackingHook.fitMatrix(matrix, fitMode, videoHeight, videoWidth, viewWidth, viewHeight);
                    } else if (videoAspect > viewAspect) {
                        TrackingHook.fitMatrix(matrix, fitMode, videoHeight, videoWidth, viewWidth, viewHeight);
                    } else {
                        TrackingHook.fitMatrix(matrix, fitMode, videoHeight, videoWidth, viewWidth, viewHeight);
                    }
                    angle = 90;
                } else {
                    TrackingHook.fitMatrix(matrix, fitMode, videoWidth, videoHeight, viewWidth, viewHeight);
                    angle = 0;
                }

                TrackingHook.rotate(transformMatrix, angle);
            }
        }
    }

    /**
     * Called once per frame on the GL thread; does nothing until matrixDirty is set. Under the
     * lock it uploads the planes when a copied frame is waiting, then draws either the frame or a
     * black quad; the black path clears frameUploaded so the next call uploads again.
     */
    public final void draw() {
        boolean updated = false;
        if (matrixDirty) {
            int planeCount;
            synchronized(this) {
                // A zero-capacity yBuffer means setVideoSize has not run, so nothing is uploaded
                // and the black path runs.
                if (yBuffer.capacity() > 0) {
                    if (!frameUploaded) {
                        yBuffer.position(0);
                        if (frameFormat == VCS_EVENT_TYPE.YUVI420) {
                            uBuffer.position(0);
                            vBuffer.position(0);
                            uploadPlane(yBuffer, frameWidth, frameHeight, 0);
                            // Chroma planes are half width and half height: for 640×480, Y is
                            // 640×480 and U and V are 320×240 each.
                            uploadPlane(uBuffer, frameWidth / 2, frameHeight / 2, 1);
                            uploadPlane(vBuffer, frameWidth / 2, frameHeight / 2, 2);
                        } else {
                            uvBuffer.position(0);
                            uploadPlane(yBuffer, frameWidth, frameHeight, 0);
                            // Interleaved chroma goes up as GL_LUMINANCE_ALPHA (6410), two bytes
                            // per texel at half size, so the first byte of each pair lands in .r
                            // and the second in .a, where yuvType reads them. 10241 and 10240 set
                            // the min and mag filters to GL_LINEAR (9729); 10242 and 10243 set
                            // both wrap modes to GL_CLAMP_TO_EDGE (33071).
                            GLES20.glBindTexture(3553, textures[1]);
                            GLES20.glTexParameteri(3553, 10241, 9729);
                            GLES20.glTexParameteri(3553, 10240, 9729);
                            GLES20.glTexParameteri(3553, 10242, 33071);
                            GLES20.glTexParameteri(3553, 10243, 33071);
                            // 3317 is GL_UNPACK_ALIGNMENT: 1 lets rows of any byte length upload,
                            // since with 4 a 642-byte row would be read as 644; it goes back to 4
                            // afterwards.
                            GLES20.glPixelStorei(3317, 1);
                            GLES20.glTexImage2D(3553, 0, 6410, frameWidth / 2, frameHeight / 2, 0, 6410, 5121, uvBuffer);
                            GLES20.glPixelStorei(3317, 4);
                        }

                        updated = true;
                    } else {
                        // Frame already uploaded: the buffers are cleared, frameAvailable drops
                        // and this call draws black.
                        if (frameFormat == VCS_EVENT_TYPE.YUVI420) {
                            yBuffer.clear();
                            uBuffer.clear();
                            vBuffer.clear();
                        } else {
                            yBuffer.clear();
                            uvBuffer.clear();
                        }

                        frameAvailable = false;
                        updated = false;
                    }
                } else {
                    updated = false;
                }
            }

            // Without idle rendering, frames are held back while a refresh is forced or during the first draws
            boolean active = !renderWhenIdle && (forceRefresh || drawCount < 6) ? false : updated;

            // With renderWhenIdle false, the first six calls (counts 0 to 5) draw black because
            // the count is checked before this increment.
            drawCount = drawCount+1;

            // The frame is drawn only when the upload succeeded and frameAvailable is set;
            // otherwise the else branch paints a black quad.
            if (active && frameAvailable) {
                GLES20.glViewport(0, 0, viewWidth, viewHeight);
                GLES20.glClearColor(this.clearColor[0], this.clearColor[1], this.clearColor[2], this.clearColor[3]);
                GLES20.glClear(16384);
                GLES20.glUseProgram(program);
                // glClear has already run, so returning here leaves a cleared viewport.
                if (vertexBuffer == null) {
                    return;
                }

                // updateMatrixForFormat runs on the first three drawn frames after setupCount is
                // reset, and updateMatrix runs once per matrixValid reset; hasFrame decides which
                // of the two actually changes the matrix.
                if (setupCount < 3) {
                    updateMatrixForFormat();
                    setupCount = setupCount+1;
                }

                if (!matrixValid) {
                    updateMatrix();
                    matrixValid = true;
                }

                // yuvType in the shader: 0 = separate U and V planes, 1 = UV interleaved, 2 = VU interleaved
                int frameType = 2;
                // NV21 gives 2 (V in .r, U in .a), NV12 gives 1 (U in .r, V in .a), and any other
                // format gives 0.
                if (this.frameFormat != VCS_EVENT_TYPE.YUVNV21) {
                    if (this.frameFormat == VCS_EVENT_TYPE.YUVNV12) {
                        frameType = 1;
                    } else {
                        frameType = 0;
                    }
                }

                // 5126 is GL_FLOAT; a stride of 8 bytes is two floats per vertex.
                GLES20.glVertexAttribPointer(positionLoc, 2, 5126, false, 8, vertexBuffer);
                GLES20.glEnableVertexAttribArray(positionLoc);
                GLES20.glVertexAttribPointer(texCoordLoc, 2, 5126, false, 8, texCoordBuffer);
                GLES20.glEnableVertexAttribArray(texCoordLoc);
                GLES20.glUniform1i(yuvTypeLoc, frameType);
                // myblack 0 makes the shader output the converted color.
                GLES20.glUniform1i(blackLoc, 0 );
                GLES20.glUniformMatrix4fv(matrixLoc, 1, false, transformMatrix, 0);
                GLES20.glUniform1f(scaleLoc, scaleFactor);
                GLES20.glUniform4f(translationLoc, translateX, translateY, 0.0f, 0.0f);

                // Three samplers on units 0 to 2 for I420; otherwise samplerY and samplerUV on
                // units 0 and 1.
                if(frameFormat == VCS_EVENT_TYPE.YUVI420){
                    planeCount = 3;
                    samplerLocations[0] = GLES20.glGetUniformLocation(program, "samplerY");
                    samplerLocations[1] = GLES20.glGetUniformLocation(program, "samplerU");
                    samplerLocations[2] = GLES20.glGetUniformLocation(program, "samplerV");
                } else {
                    planeCount = 2;
                    samplerLocations[0] = GLES20.glGetUniformLocation(program, "samplerY");
                    samplerLocations[1] = GLES20.glGetUniformLocation(program, "samplerUV");
                }

                for(int i=0;i<planeCount;i=i+1) {
                    // 33984 is GL_TEXTURE0
                    GLES20.glActiveTexture(33984 + i);
                    GLES20.glBindTexture(3553, textures[i]);
                    GLES20.glUniform1i(samplerLocations[i], i);
                }

                // 5 is GL_TRIANGLE_STRIP: four vertices make two triangles covering the quad.
                GLES20.glDrawArrays(5, 0, 4);
                GLES20.glDisableVertexAttribArray(positionLoc);
                GLES20.glDisableVertexAttribArray(texCoordLoc);
                GLES20.glBindTexture(3553, 0);
            } else {
                // Clearing frameUploaded makes the next call with a frame waiting upload the
                // buffers again.
                frameUploaded = false;
                GLES20.glViewport(0, 0, viewWidth, viewHeight);
                GLES20.glClearColor(this.clearColor[0], this.clearColor[1], this.clearColor[2], this.clearColor[3]);
                GLES20.glClear(16384);
                if (vertexBuffer == null) {
                    return;
                }

                GLES20.glUseProgram(program);
                GLES20.glVertexAttribPointer(positionLoc, 2, 5126, false, 8, vertexBuffer);
                GLES20.glEnableVertexAttribArray(positionLoc);
                GLES20.glVertexAttribPointer(texCoordLoc, 2, 5126, false, 8, texCoordBuffer);
                GLES20.glEnableVertexAttribArray(texCoordLoc);
                // myblack 1 makes the shader output vec4(0.0), so the quad is black with zero
                // alpha whatever texture is bound.
                GLES20.glUniform1i(blackLoc, 1);
                GLES20.glUniformMatrix4fv(matrixLoc, 1, false, transformMatrix, 0);
                GLES20.glUniform1f(scaleLoc, scaleFactor);
                GLES20.glUniform4f(translationLoc, translateX, translateY, 0.0f, 0.0f);
                GLES20.glDrawArrays(5, 0, 4);
                GLES20.glDisableVertexAttribArray(positionLoc);
                GLES20.glDisableVertexAttribArray(texCoordLoc);
            }
        }
    }
    /**
     * Reallocates every plane buffer when the size changes, dropping any frame already copied; the
     * format is stored even when the size is unchanged. For 640×480: Y 307200 bytes, U and V 76800
     * each, UV 153600, packedBuffer and tempBufferSize 460800.
     */
    public final void setVideoSize(int width, int height, int format) {
        if (videoWidth != width || videoHeight != height) {
            matrixDirty = true;
            videoWidth = width;
            videoHeight = height;
            int totalSize;
            synchronized(this) {
                frameWidth = width;
                frameHeight = height;
                int ySize = width * height;
                int chromaSize = ySize / 4;
                // Three times the luma size, so totalSize / 2 is one full 4:2:0 frame.
                totalSize = ySize * 3;
                yBuffer = ByteBuffer.allocate(ySize);
                uBuffer = ByteBuffer.allocate(chromaSize);
                vBuffer = ByteBuffer.allocate(chromaSize);
                uvBuffer = ByteBuffer.allocate(chromaSize * 2);
                packedBuffer = new byte[totalSize / 2];
                buffersAllocated = true;
            }
            // updateMatrix runs with the new size at once, and clearing matrixValid makes the next
            // drawn frame build it again.
            setupCount = 0;
            updateMatrix();
            matrixValid = false;
            tempBufferSize = totalSize / 2;
        }

        if (frameFormat != format) {
            frameFormat = format;
        }
    }

    /**
     * Replaces the storage of the texture at planeIndex with a GL_LUMINANCE (6409) image of width
     * × height bytes, one byte per texel, read from the buffer's current position; draw rewinds
     * the buffers to 0 before calling.
     */
    public final void uploadPlane(ByteBuffer buffer, int width, int height, int planeIndex) {
        GLES20.glBindTexture(3553, textures[planeIndex]);
        GLES20.glTexParameteri(3553, 10241, 9729);
        GLES20.glTexParameteri(3553, 10240, 9729);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        GLES20.glPixelStorei(3317, 1);
        GLES20.glTexImage2D(3553, 0, 6409, width, height, 0, 6409, 5121, buffer);
        GLES20.glPixelStorei( 3317,4);
    }

    /**
     * Stores the new surface size, resets zoom and pan and marks the matrix for rebuilding;
     * because this sets matrixDirty, draw starts working even before a video size is known, and
     * then it paints black.
     */
    public final void onSurfaceChanged(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        matrixDirty = true;
        matrixValid = false;
        GLES20.glViewport(0, 0, width, height);
        setupCount = 0;
        scaleFactor = 1.0f;
        translateY = 0.0f;
        translateX = 0.0f;
        updateMatrix();
    }

    /**
     * Copies one packed frame, Y followed by chroma, into the plane buffers, using frameWidth and
     * frameHeight rather than the array length. data needs at least frameWidth × frameHeight × 3 /
     * 2 bytes, since a shorter array makes ByteBuffer.put throw IndexOutOfBoundsException; arrays
     * longer than tempBufferSize are dropped.
     */
    public final void updateFrame(byte[] data, int format) {
        synchronized(this) {
            frameAvailable = true;
            if (buffersAllocated) {
                if(frameFormat != format){
                    frameFormat = format;
                }
                
                if (data==null || data.length > tempBufferSize) {
                    return;
                }
                
                frameUploaded = false;
                // hasFrame true hands matrix building to updateMatrix.
                hasFrame = true;
                forceRefresh = false;
                
                if (format == VCS_EVENT_TYPE.YUVI420) {
                    yBuffer.clear();
                    uBuffer.clear();
                    vBuffer.clear();
                    // For 640×480: Y from offset 0 (307200 bytes), U from 307200 (76800 bytes), V
                    // from 384000 (76800 bytes).
                    this.yBuffer.put(data, 0, frameWidth * frameHeight);
                    this.uBuffer.put(data, frameWidth * frameHeight, frameWidth * frameHeight / 4);
                    this.vBuffer.put(data, frameWidth * frameHeight * 5 / 4, frameWidth * frameHeight / 4);
                } else {
                    this.yBuffer.clear();
                    this.uvBuffer.clear();
                    this.yBuffer.put(data, 0, frameWidth * frameHeight);
                    // Interleaved chroma is one block of width × height / 2 bytes directly after
                    // Y.
                    this.uvBuffer.put(data, frameWidth * frameHeight, frameWidth * frameHeight / 2);
                }
            }
        }
    }

    /**
     * Takes separate planes: plane0 is Y, plane1 is U or the interleaved chroma, plane2 is V for
     * I420. hasFrame and colorFormat are set before the size check, so even a rejected call moves
     * matrix building to updateMatrixForFormat; the check sums only plane0 and plane1.
     */
    public final void updateYuvPlanes(byte[] plane0, byte[] plane1, byte[] plane2, int format, int colorFormat) {
        synchronized(this) {
            frameAvailable = true;
            if (buffersAllocated) {
                if (frameFormat != format) {
                    frameFormat = format;
                }
                
                hasFrame = false;
                
                if (this.colorFormat != colorFormat) {
                    this.colorFormat = colorFormat;
                    // A new colorFormat restarts setupCount so draw recomputes the rotation on its
                    // next three drawn frames.
                    setupCount = 0;
                }
                
                if (plane0 == null || plane1 == null || (plane0.length + plane1.length) > tempBufferSize) {
                    return;
                }
                
                if (format == VCS_EVENT_TYPE.YUVI420) {
                    yBuffer.clear();
                    uBuffer.clear();
                    vBuffer.clear();
                    this.yBuffer.put(plane0, 0, frameWidth * frameHeight);
                    this.uBuffer.put(plane1, 0, frameWidth * frameHeight / 4);
                    this.vBuffer.put(plane2, 0, frameWidth * frameHeight / 4);
                } else {
                    this.yBuffer.clear();
                    this.uvBuffer.clear();
                    this.yBuffer.put(plane0, 0, frameWidth * frameHeight);
                    this.uvBuffer.put(plane1, 0, frameWidth * frameHeight / 2);
                }
                
                frameUploaded = false;
                forceRefresh = false;
            }
        }
    }

    /**
     * Copies a frame whose rows may be padded to a stride, and sets the color format.
     */
    public final void uploadStridedFrame(byte[] data, int width, int height, int stride, int format, int colorFormat) {
        synchronized(this) {
            frameAvailable = true;
            if (buffersAllocated) {
                if (frameFormat != format) {
                    frameFormat = format;
                }
                
                if (data == null) {
                    return;
                }

                // Rejects arrays larger than row length × height × 1.5 bytes, where the row length
                // is the larger of width and stride; that is the size of a 4:2:0 frame.
                if (data.length > Math.max(width, stride) * height * 1.5) {
                    // Example: width 640, stride 704 and height 480 give a limit of 704 × 480 ×
                    // 1.5 = 506880 bytes.
                    return;
                }
                
                if (this.colorFormat != colorFormat) {
                    this.colorFormat = colorFormat;
                    setupCount = 0;
                }
                
                // Rows are not padded: copy the planes directly
                if (width == stride) {
                    // This path copies using frameWidth and frameHeight rather than width and
                    // height, so those must agree with the last setVideoSize.
                    if (frameFormat == VCS_EVENT_TYPE.YUVI420) {
                        yBuffer.clear();
                        uBuffer.clear();
                        vBuffer.clear();
                        this.yBuffer.put(data, 0, frameWidth * frameHeight);
                        this.uBuffer.put(data, frameWidth * frameHeight, frameWidth * frameHeight / 4);
                        this.vBuffer.put(data, frameWidth * frameHeight * 5 / 4, frameWidth * frameHeight / 4);
                    } else {
                        yBuffer.clear();
                        uvBuffer.clear();
                        this.yBuffer.put(data, 0, frameWidth * frameHeight);
                        this.uvBuffer.put(data, frameWidth * frameHeight, frameWidth * frameHeight / 2);
                    }
                } else {
                    // Strip stride padding: copy row by row
                    int totalRows = height * 3 / 2;
                    int srcPos = 0;
                    int dstPos = 0;
                    // Treats the frame as height × 3 / 2 rows of stride bytes and keeps the first
                    // width bytes of each: 640 wide, stride 704 and 480 high give 720 rows and
                    // 460800 packed bytes, exactly packedBuffer's size after setVideoSize(640,
                    // 480). data must reach (rows − 1) × stride + width bytes, or arraycopy
                    // throws.
                    for (int row = 0; row < totalRows; row++) {
                        System.arraycopy(data, srcPos, packedBuffer, dstPos, width);
                        srcPos += stride;
                        dstPos += width;
                    }
                    // updateFrame re-enters the same monitor, which Java allows, and performs the
                    // plane split with its own length check.
                    updateFrame(packedBuffer, format);
                }
                
                frameUploaded = false;
                // hasFrame true hands matrix building to updateMatrix, as updateFrame does.
                hasFrame = true;
                forceRefresh = false;
            }
        }
    }

    /**
     * Deletes the GL objects and drops the buffers, so it must run on the GL thread. Only the
     * constructor creates the program and textures, so drawing again needs a new YuvRenderer.
     */
    public final void release() {
        // A non-zero textures[0] means glGenTextures produced names; all three are deleted
        // together.
        if (textures[0] != 0) {
            GLES20.glDeleteTextures(3, textures, 0);
        }

        if (this.program != 0) {
            GLES20.glDeleteProgram(this.program);
            this.program = 0;
        }

        if (this.vertexBuffer != null) {
            this.vertexBuffer.clear();
            this.vertexBuffer = null;
        }

        if (this.texCoordBuffer != null) {
            this.texCoordBuffer.clear();
            this.texCoordBuffer = null;
        }

        if (this.yBuffer != null) {
            this.yBuffer.clear();
            this.yBuffer = null;
        }

        if (this.uBuffer != null) {
            this.uBuffer.clear();
            this.uBuffer = null;
        }

        if (this.vBuffer != null) {
            this.vBuffer.clear();
            this.vBuffer = null;
        }

        if (this.uvBuffer != null) {
            this.uvBuffer.clear();
            this.uvBuffer = null;
        }
    }
}
