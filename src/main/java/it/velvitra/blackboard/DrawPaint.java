package it.velvitra.blackboard;

import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Pennello della lavagna: un Paint che applica anche la trama del tratto (gesso).
 */
public class DrawPaint extends Paint {

    public DrawPaint() {
        super();
    }

    /**
     * Copia di un pennello, con colore, stile, trama e modalità di fusione.
     */
    public DrawPaint(Paint source) {
        super(source);
    }

    /**
     * Applica la trama del tratto (null per penna ed evidenziatore, che tengono il loro colore) con il colore con
     * cui è stata tinta.
     */
    public void applyShader(Shader shader, int color) {
        setShader(shader);
        if (shader != null) {
            setColor(color);
        }
    }
}
