/*
 * Builds and draws a textured cube from twelve triangles, two per face, with 16.16 fixed-point
 * coordinates. The constructor fills direct native-order buffers for the vertices, colors, indices
 * and two texture-coordinate sets. It then creates six GL textures and uploads one image per face
 * from the chosen group of six in faces. draw binds each face's texture and draws its two
 * triangles, one with texCoordsA and one with texCoordsB, so together they cover the whole image.
 * The GL calls in the constructor, draw and deleteTextures all need the same GL context current.
 */
package com.dornenor.android.flyingphotoslite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

final class CubeMesh 
{
	
	private ArrayList spareList = null;
	
	/**
	 * Flat array of face images, six per texture set; the constructor reads indices textureSet*6
	 * to textureSet*6+5.
	 */
	private TexturePixels [] faces = null;

	private int textureSet = 0;
	
    /**
     * Texture coordinates for the second triangle of each face: (0,0), (1,1), (1,0).
     */
    private FloatBuffer texCoordsB;
    /**
     * Texture coordinates for the first triangle of each face: (0,0), (0,1), (1,1). Both sets map
     * the shared diagonal of a face to (0,0)-(1,1), so the two halves of the image meet along it.
     */
    private FloatBuffer texCoordsA;
    /**
     * Six GL texture names filled by glGenTextures; entry i holds the image that bindFaceTexture
     * uploaded for slot i.
     */
    public IntBuffer textureIds;
    /**
     * White RGBA in fixed point for the three vertices that each triangle draw uses.
     */
    private IntBuffer vertexColors;
	
    /**
     * Each faceVertices buffer holds one triangle as three x, y, z fixed-point vertices; buffers 0
     * and 1 together make one face, as does each later pair.
     */
    private IntBuffer faceVertices0;
    private IntBuffer faceVertices1;
    private IntBuffer faceVertices2;
    private IntBuffer faceVertices3;
    private IntBuffer faceVertices4;
    private IntBuffer faceVertices5;
    private IntBuffer faceVertices6;
    private IntBuffer faceVertices7;
    private IntBuffer faceVertices8;
    private IntBuffer faceVertices9;
    private IntBuffer faceVertices10;
    private IntBuffer faceVertices11;
    
	/**
	 * Indices 0, 1, 2, reused for every triangle because each vertex buffer holds exactly one
	 * triangle.
	 */
	private ShortBuffer faceIndices;

	/**
	 * textureSet selects faces[textureSet*6] through faces[textureSet*6+5]. For example, set 2
	 * uses entries 12 to 17, so faces needs at least textureSet*6+6 entries.
	 */
	public CubeMesh(GL10 gl, TexturePixels [] faces, int textureSet)
	{
		this.faces = faces; 
		
		this.textureSet = textureSet;
		
	 	// u, v pairs for the second triangle of a face; texturepoint 1.0 spans the full image.
	 	float texturepoint = 1.0f;
		float textureCoordinates[] = {
				     0.0f,
				     0.0f,
				     texturepoint,
				     texturepoint,
				     texturepoint,
				     0.0f
		};
		
		// u, v pairs for the first triangle of a face; these go into texCoordsA.
		float srcTextureCoordinates[] = {
				     0.0f,
				     0.0f,
				     0.0f,
				     texturepoint,
				     texturepoint,
				     texturepoint
		};

        // Backing array for textureIds; glGenTextures fills it below.
        int[] textureIdArray = new int[6];
        
		// half the cube's edge in 16.16 fixed point
		int halfEdge = 0x5000;
		// 1.0 in 16.16 fixed point
		int fixedOne = 0x010000;
		
		{
	        // The two triangles that share an edge on the x = +halfEdge face. 0x5000 is 0.3125, so
	        // the edge is 0.625 long.
	        int vertices[] = {
	            halfEdge,-halfEdge,halfEdge,
	            halfEdge,halfEdge,halfEdge,
	            halfEdge,halfEdge,-halfEdge
	        };
	
	        // GL reads vertex data from native memory, so the buffer is direct and in native byte
	        // order, at 4 bytes per int: 9 ints make 36 bytes. position(0) rewinds after put so GL
	        // starts at the first vertex.
	        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        faceVertices0 = byteBuf.asIntBuffer();
	        faceVertices0.put(vertices);
	        faceVertices0.position(0);
		}
		
		{
	        // Second triangle of the x = +halfEdge face; it shares the diagonal from (h,-h,h) to
	        // (h,h,-h) with faceVertices0.
	        int vertices[] = {
	              halfEdge,-halfEdge,halfEdge,
	              halfEdge,halfEdge,-halfEdge,
	              halfEdge,-halfEdge,-halfEdge
	        };
	
	        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        faceVertices1 = byteBuf.asIntBuffer();
	        faceVertices1.put(vertices);
	        faceVertices1.position(0);
		}
		
		{	
	        // The two triangles of the x = -halfEdge face come in pairs the same way: 2 and 3 here,
	        // 4 and 5 at z = +halfEdge, 6 and 7 at z = -halfEdge, 8 and 9 at y = -halfEdge, 10 and
	        // 11 at y = +halfEdge.
	        int vertices[] = {
	              -halfEdge,-halfEdge,-halfEdge,
	              -halfEdge,halfEdge,-halfEdge,
	              -halfEdge,halfEdge,halfEdge
	        };
	
	        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        faceVertices2 = byteBuf.asIntBuffer();
	        faceVertices2.put(vertices);
	        faceVertices2.position(0);
		}
		
		{	
	        int vertices[] = {
	              -halfEdge,-halfEdge,-halfEdge,
	              -halfEdge,halfEdge,halfEdge,
	              -halfEdge,-halfEdge,halfEdge
	        };
	
	        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        faceVertices3 = byteBuf.asIntBuffer();
	        faceVertices3.put(vertices);
	        faceVertices3.position(0);
		}
		
		{	
	        int vertices[] = {
	            -halfEdge,-halfEdge,halfEdge,
	            -halfEdge,halfEdge,halfEdge,
	            halfEdge,halfEdge,halfEdge
	        };
	
	        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        faceVertices4 = byteBuf.asIntBuffer();
	        faceVertices4.put(vertices);
	        faceVertices4.position(0);
		}
		
		{
	        int vertices[] = {
	              -halfEdge,-halfEdge,halfEdge,
	              halfEdge,halfEdge,halfEdge,
	              halfEdge,-halfEdge,halfEdge
	        };
	
	        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        faceVertices5 = byteBuf.asIntBuffer();
	        faceVertices5.put(vertices);
	        faceVertices5.position(0);
		}
		
		{	
	        int vertices[] = {
	              halfEdge,-halfEdge,-halfEdge,
	              halfEdge,halfEdge,-halfEdge,
	              -halfEdge,halfEdge,-halfEdge
	        };
	
	        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        faceVertices6 = byteBuf.asIntBuffer();
	        faceVertices6.put(vertices);
	        faceVertices6.position(0);
		}
		
		{	
	        int vertices[] = {
	              halfEdge,-halfEdge,-halfEdge,
	              -halfEdge,halfEdge,-halfEdge,
	              -halfEdge,-halfEdge,-halfEdge
	        };
	
	        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        faceVertices7 = byteBuf.asIntBuffer();
	        faceVertices7.put(vertices);
	        faceVertices7.position(0);
		}
		
		{	
	        int vertices[] = {
	            -halfEdge,-halfEdge,-halfEdge,
	            -halfEdge,-halfEdge,halfEdge,
	            halfEdge,-halfEdge,halfEdge
	        };
	
	        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        faceVertices8 = byteBuf.asIntBuffer();
	        faceVertices8.put(vertices);
	        faceVertices8.position(0);
		}
		
		{	
	        int vertices[] = {
	              -halfEdge,-halfEdge,-halfEdge,
	              halfEdge,-halfEdge,halfEdge,
	              halfEdge,-halfEdge,-halfEdge
	        };
	
	        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        faceVertices9 = byteBuf.asIntBuffer();
	        faceVertices9.put(vertices);
	        faceVertices9.position(0);
		}
		
		{	
	        int vertices[] = {
	            -halfEdge,halfEdge,halfEdge,
	            -halfEdge,halfEdge,-halfEdge,
	            halfEdge,halfEdge,-halfEdge
	        };
	
	        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        faceVertices10 = byteBuf.asIntBuffer();
	        faceVertices10.put(vertices);
	        faceVertices10.position(0);
	        
		}
		
		{	
	        int vertices[] = {
	            -halfEdge,halfEdge,halfEdge,
	            halfEdge,halfEdge,-halfEdge,
	            halfEdge,halfEdge,halfEdge
	        };
	
	        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        faceVertices11 = byteBuf.asIntBuffer();
	        faceVertices11.put(vertices);
	        faceVertices11.position(0);
	        
		}

	    {
	        // Four components per vertex times three vertices makes 12 values.
	        int colors[] = {
	            fixedOne,fixedOne,fixedOne,fixedOne,
	            fixedOne,fixedOne,fixedOne,fixedOne,
	            fixedOne,fixedOne,fixedOne,fixedOne
	        };

	        ByteBuffer byteBuf = ByteBuffer.allocateDirect(colors.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        vertexColors = byteBuf.asIntBuffer();
	        vertexColors.put(colors);
	        vertexColors.position(0);
	    }
	    {
	        short indices[] = {0,1,2};

	        // 2 bytes per short, so 3 indices take 6 bytes.
	        ByteBuffer byteBuf = ByteBuffer.allocateDirect(indices.length * 2);
	        byteBuf.order(ByteOrder.nativeOrder());
	        faceIndices = byteBuf.asShortBuffer();
	        faceIndices.put(indices);
	        faceIndices.position(0);
	        
	    }
	    
	    {
	    	// Wraps textureIdArray, so the names written through the buffer also land in the
	    	// array.
	    	textureIds = IntBuffer.wrap(textureIdArray);
	    }

	    {
	        ByteBuffer byteBuf = ByteBuffer.allocateDirect(textureCoordinates.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        texCoordsA = byteBuf.asFloatBuffer();
	        texCoordsA.put(srcTextureCoordinates);
	        texCoordsA.position(0);
	    }

	    {
	        ByteBuffer byteBuf = ByteBuffer.allocateDirect(textureCoordinates.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        texCoordsB = byteBuf.asFloatBuffer();
	        texCoordsB.put(textureCoordinates);
	        texCoordsB.position(0);
	    }
	    
	    // The names must exist first, because bindFaceTexture binds textureIds.get(index) before
	    // uploading.
	    gl.glGenTextures(6, textureIds); //Generate texture-ID array for 6 IDs
		
		// Slot i gets faces[textureSet*6+i]; this order decides which image each cube side shows,
		// according to the slot mapping in draw.
		bindFaceTexture(0, gl, this.faces[(this.textureSet*6)+0]);
		bindFaceTexture(1, gl, this.faces[(this.textureSet*6)+1]);
		bindFaceTexture(2, gl, this.faces[(this.textureSet*6)+2]);
		bindFaceTexture(3, gl, this.faces[(this.textureSet*6)+3]);
		bindFaceTexture(4, gl, this.faces[(this.textureSet*6)+4]);
		bindFaceTexture(5, gl, this.faces[(this.textureSet*6)+5]);
	}
	
	/**
	 * Binds the texture at slot index and uploads newPixels as its level-0 image; a later call for
	 * the same slot replaces that image.
	 */
	private void bindFaceTexture(int index, GL10 gl, TexturePixels newPixels)
	{
		
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds.get(index));
	    
	    
	    // pixels must hold at least textureSize*textureSize ints, which is 16384 for 128, with one
	    // RGBA texel of 4 bytes per int.
	    IntBuffer pixelBuffer = IntBuffer.wrap(newPixels.pixels);
	    pixelBuffer.position(0);
	    
	    gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, 
	    		TextureConstants.textureSize, TextureConstants.textureSize, 0, 
	    		GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);  
	    
	    {
	    	// Using GL_LINEAR for minification means no mipmap levels are needed, so the single
	    	// uploaded level is enough to sample the texture.
	    	final int FILTER = GL10.GL_LINEAR;  
	        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, FILTER);  
	        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, FILTER);
	    }
	    
	    
	}
	
	/**
	 * Deletes the six texture names one call at a time and skips any entry equal to -1.
	 */
	public final void deleteTextures(GL10 gl)
	{
		for (int index=0; index<6;index++) 
		{
            final int textureID = textureIds.get(index);

            if (textureID != -1) 
            {
        		 gl.glDeleteTextures(1, new int[] { textureID }, 0);
            
            }

        }
	}
	
  
	/**
	 * On return it leaves GL_TEXTURE_2D enabled and slot 5's texture bound.
	 */
	public final void draw(GL10 g)  
	{
		
        // Clockwise vertex order counts as front-facing for these triangles.
        g.glFrontFace(GL10.GL_CW);
        
        // Every triangle uses the same three white colors, so setting this pointer once covers all
        // twelve draws.
        g.glColorPointer(4, GL10.GL_FIXED, 0, vertexColors);
        
        
        {
        
        	g.glEnable(GL10.GL_TEXTURE_2D);
            
			
            // Slot 0 goes to the z = +halfEdge face, slot 1 to z = -halfEdge, 2 to x = -halfEdge,
            // 3 to x = +halfEdge, 4 to y = -halfEdge and 5 to y = +halfEdge.
            g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds.get(0));
	            
			
	        // Each triangle needs its own vertex pointer and the matching coordinate set: A for
	        // the first triangle of a pair, B for the second.
	        g.glVertexPointer(3, GL10.GL_FIXED, 0, faceVertices4);
	        g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsA);
	        // Draws 3 indices from faceIndices, which is one triangle.
	        g.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, faceIndices);
	        
	        g.glVertexPointer(3, GL10.GL_FIXED, 0, faceVertices5);
	        g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsB);
	        g.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, faceIndices);

				
		    // Binding the next texture before each pair means both triangles of that face sample
		    // the same image.
		    g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds.get(1));
					
		    
	        g.glVertexPointer(3, GL10.GL_FIXED, 0, faceVertices6);
	        g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsA);
	        g.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, faceIndices);
	        
	        g.glVertexPointer(3, GL10.GL_FIXED, 0, faceVertices7);
	        g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsB);
	        g.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, faceIndices);
	       
		    g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds.get(2));
	
	        
	        g.glVertexPointer(3, GL10.GL_FIXED, 0, faceVertices2);
	        g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsA);
	        g.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, faceIndices);
	        
	        g.glVertexPointer(3, GL10.GL_FIXED, 0, faceVertices3);
	        g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsB);
	        g.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, faceIndices);
	        
	
		    g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds.get(3));
	
	
			g.glVertexPointer(3, GL10.GL_FIXED, 0, faceVertices0);
	        g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsA);
	        g.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, faceIndices);
	        
	        g.glVertexPointer(3, GL10.GL_FIXED, 0, faceVertices1);
	        g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsB);
	        g.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, faceIndices);
	        
		    g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds.get(4));

		    
		    
	        g.glVertexPointer(3, GL10.GL_FIXED, 0, faceVertices8);
	        g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsA);
	        g.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, faceIndices);
	        
	        g.glVertexPointer(3, GL10.GL_FIXED, 0, faceVertices9);
	        g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsB);
	        g.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, faceIndices);
	        

		    g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds.get(5));

			
	        g.glVertexPointer(3, GL10.GL_FIXED, 0, faceVertices10);
	        g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsA);
	        g.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, faceIndices);
	        
	        g.glVertexPointer(3, GL10.GL_FIXED, 0, faceVertices11);
	        g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsB);
	        g.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, faceIndices);
	        
        }
  
        
    }
}
