-- Database blackboard.db che DatabaseHandler copia dagli assets al primo avvio.
-- La build lo crea con sqlite3 da questo script (target/assets/blackboard.db).
PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('it_IT');

-- operazioni: dimensione in dp (video: ms per fotogramma, picture: Mb), colore ARGB (picture: qualità %),
-- min e max della barra, selected = operazione in uso
CREATE TABLE operazioni (
    id INTEGER PRIMARY KEY,
    nome TEXT NOT NULL UNIQUE,
    dimensione INTEGER NOT NULL DEFAULT 0,
    colore INTEGER NOT NULL DEFAULT 0,
    min INTEGER NOT NULL DEFAULT 1,
    max INTEGER NOT NULL DEFAULT 40,
    selected INTEGER NOT NULL DEFAULT 0
);

-- strumenti dell'operazione padre; per il testo selected indica lo stile attivo
CREATE TABLE strumenti (
    id INTEGER PRIMARY KEY,
    nome TEXT NOT NULL UNIQUE,
    dimensione INTEGER NOT NULL DEFAULT 0,
    colore INTEGER NOT NULL DEFAULT 0,
    min INTEGER NOT NULL DEFAULT 1,
    max INTEGER NOT NULL DEFAULT 40,
    selected INTEGER NOT NULL DEFAULT 0,
    padre INTEGER NOT NULL REFERENCES operazioni (id)
);

-- impostazioni: tipo I intero, B booleano (1/0), D data dd/MM/yyyy HH:mm:ss, altro testo
CREATE TABLE settings (
    chiave TEXT PRIMARY KEY,
    valore TEXT NOT NULL DEFAULT '',
    tipo TEXT NOT NULL DEFAULT 'S'
);

-- una sola operazione in uso: selezionarne una deseleziona le altre
CREATE TRIGGER operazione_selezionata AFTER UPDATE OF selected ON operazioni WHEN NEW.selected = 1
BEGIN
    UPDATE operazioni SET selected = 0 WHERE id <> NEW.id;
END;

-- un solo strumento in uso per operazione, tranne gli stili del testo che si combinano
CREATE TRIGGER strumento_selezionato AFTER UPDATE OF selected ON strumenti
WHEN NEW.selected = 1 AND NEW.padre <> (SELECT id FROM operazioni WHERE nome = 'text')
BEGIN
    UPDATE strumenti SET selected = 0 WHERE padre = NEW.padre AND id <> NEW.id;
END;

-- id 6: selezione provvisoria, mai nelle liste; id 8: selezione, solo nella barra; id 9: immagini (API 14+)
INSERT INTO operazioni (id, nome, dimensione, colore, min, max, selected) VALUES
    (1, 'drawing', 4, -1, 1, 40, 1),
    (2, 'eraser', 20, 0, 5, 80, 0),
    (3, 'shape', 4, -1, 1, 40, 0),
    (4, 'text', 24, -1, 10, 80, 0),
    (5, 'filler', 2, -256, 1, 10, 0),
    (6, 'select_provvisoria', 0, 0, 1, 40, 0),
    (7, 'pointer', 10, -65536, 2, 40, 0),
    (8, 'select', 0, 0, 1, 40, 0),
    (9, 'picture', 5, 80, 1, 10, 0),
    (10, 'video', 500, 0, 100, 3000, 0);

INSERT INTO strumenti (id, nome, dimensione, colore, min, max, selected, padre) VALUES
    (1, 'pen', 4, -1, 1, 40, 1, 1),
    (2, 'highlighter', 20, -256, 5, 60, 0, 1),
    (3, 'chalk', 8, -1, 2, 40, 0, 1),
    (4, 'line', 4, -1, 1, 40, 1, 3),
    (5, 'rectangle', 4, -1, 1, 40, 0, 3),
    (6, 'square', 4, -1, 1, 40, 0, 3),
    (7, 'circle', 4, -1, 1, 40, 0, 3),
    (8, 'triangle', 4, -1, 1, 40, 0, 3),
    (9, 'ellipse', 4, -1, 1, 40, 0, 3),
    (10, 'bold', 0, 0, 1, 40, 0, 4),
    (11, 'italic', 0, 0, 1, 40, 0, 4),
    (12, 'underline', 0, 0, 1, 40, 0, 4);

INSERT INTO settings (chiave, valore, tipo) VALUES
    ('install_date', '', 'D'),
    ('days_trial', '30', 'I'),
    ('force_level_user', '-1', 'I'),
    ('check_market', '1', 'B'),
    ('license', '0', 'B'),
    ('user_level', '-1', 'I'),
    ('launch_count', '0', 'I'),
    ('click_count', '0', 'I'),
    ('launch_count_rating', '7', 'I'),
    ('click_count_rating', '50', 'I'),
    ('days_before_rating', '3', 'I'),
    ('dontshowagain', '0', 'B'),
    ('draw_cache', '30', 'I'),
    ('cache_icon', '0', 'B'),
    ('max_pages', '10', 'I'),
    ('num_pages', '5', 'I'),
    ('min_timeout', '5', 'I'),
    ('max_timeout', '60', 'I'),
    ('timeout', '15', 'I'),
    ('color_picker', '-8355712', 'I'),
    ('lock', '0', 'B'),
    ('lock_palette', '0', 'B'),
    ('anchor_palette', '0', 'B'),
    ('save', '0', 'B'),
    ('save_background', '1', 'B'),
    ('fill', '0', 'B'),
    ('apply', '1', 'B'),
    ('overlay', '0', 'B'),
    ('frames_info', '1', 'B'),
    ('hint_pointer', '0', 'B'),
    ('colora_pulsanti', '1', 'B');
