package com.weldelio.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Modelo del yunque del vacío, con sus propias cajas (sin capa de modelo registrada).
 *
 * Model units: x/z are centred on 0 and y grows downward from the top face (y = 0) to the floor
 * (y = 1.5), which is what VoidAnvilBlockRenderer's flip and scale expect.
 */
public class VoidAnvilModel {

    /** One texel of a 16-texel-tall anvil, in model units. */
    private static final float PX = 1.5F / 16.0F;

    /** Each box is minX, minY, minZ, maxX, maxY, maxZ in model units. */
    private final float[][] boxes;

    private VoidAnvilModel(float[][] boxes) {
        this.boxes = boxes;
    }

    public static VoidAnvilModel eonBake() {
        return new VoidAnvilModel(new float[][]{
                box(-5, 0, -8, 5, 6, 8),    // cara superior
                box(-2, 6, -4, 2, 11, 4),   // cintura
                box(-4, 11, -5, 4, 12, 5),  // placa
                box(-6, 12, -6, 6, 16, 6)   // base
        });
    }

    private static float[] box(float x0, float y0, float z0, float x1, float y1, float z1) {
        return new float[]{x0 * PX, y0 * PX, z0 * PX, x1 * PX, y1 * PX, z1 * PX};
    }

    public void render(PoseStack pose, VertexConsumer vc, int light, int overlay,
                       float r, float g, float b, float a) {
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        float[] p = new float[3];
        for (float[] bx : boxes) {
            // Six faces: for axis k, the face at the max side and the one at the min side.
            for (int k = 0; k < 3; k++) {
                int u = (k + 1) % 3, v = (k + 2) % 3;
                for (int side = 0; side < 2; side++) {
                    float[][] corners = side == 1
                            ? new float[][]{{0, 0}, {1, 0}, {1, 1}, {0, 1}}
                            : new float[][]{{0, 0}, {0, 1}, {1, 1}, {1, 0}};
                    float[] normal = new float[3];
                    normal[k] = side == 1 ? 1 : -1;
                    for (float[] c : corners) {
                        p[k] = bx[k + 3 * side];
                        p[u] = bx[u + 3 * (int) c[0]];
                        p[v] = bx[v + 3 * (int) c[1]];
                        vc.m_252986_(m, p[0], p[1], p[2])
                                .m_85950_(r, g, b, a)
                                .m_7421_(c[0], c[1])
                                .m_86008_(overlay)
                                .m_85969_(light)
                                .m_252939_(n, normal[0], normal[1], normal[2]);
                        vc.m_5752_();
                    }
                }
            }
        }
    }
}
