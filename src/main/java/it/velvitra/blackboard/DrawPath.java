package it.velvitra.blackboard;

import android.graphics.Path;

/**
 * Percorso della lavagna: un Path che ricorda i comandi che il codice ricerca (addRect, la sottolineatura del
 * testo) e il testo da cui è stato costruito.
 */
public class DrawPath extends Path {
    private final StringBuilder commands = new StringBuilder();
    private String text = "";

    public DrawPath() {
        super();
    }

    /**
     * Copia del percorso con i suoi comandi e il suo testo.
     */
    public DrawPath(DrawPath source) {
        super(source);
        commands.append(source.commands);
        text = source.text;
    }

    @Override
    public void addRect(float left, float top, float right, float bottom, Direction dir) {
        super.addRect(left, top, right, bottom, dir);
        commands.append("addRect;");
    }

    /**
     * Aggiunge un percorso, insieme ai comandi registrati se è un DrawPath.
     */
    @Override
    public void addPath(Path src) {
        super.addPath(src);
        if (src instanceof DrawPath) {
            commands.append(((DrawPath) src).commands);
        }
    }

    /**
     * Svuota il percorso, i comandi e il testo.
     */
    @Override
    public void reset() {
        super.reset();
        clear();
    }

    /**
     * Dimentica i comandi registrati e il testo.
     */
    public void clear() {
        commands.setLength(0);
        text = "";
    }

    /**
     * Ripristina i comandi registrati di un percorso salvato.
     */
    void addCommands(String recorded) {
        commands.append(recorded);
    }

    public String getCommands() {
        return commands.toString();
    }

    public void setText(String text) {
        this.text = text;
    }
}
