/*
 * Generates the resource files the game loads into src/main/resources: a binary level map, one
 * string table per language, the packed tables of data.bin, PNG images drawn with Java 2D and
 * short silent WAV files. main runs the writers in a fixed order, and the font sheet is drawn
 * before data.bin because its glyph widths become data.bin's last table. Every table of data.bin
 * comes from a single Random seeded with 7, so the output repeats from run to run but depends on
 * the order of the draws. Each table is padded with zeros up to a fixed byte offset, and the build
 * fails if a table grows past the next one. The image writers share pen for antialiasing and save
 * for PNG output.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Writes the MIDlet's resources into src/main/resources: the level map, the
 * string tables (from tools/lang/*.txt, one string a line, "\n" for a line
 * break), data.bin, the images and the silent sound placeholders.
 * Run from the project root: java tools/MakeResources.java
 */
public class MakeResources {

    /**
     * Every writer puts its files here; main creates the folder before any of them runs.
     */
    static final File OUT = new File("src/main/resources");
    /**
     * Every drawn character uses this font, so the glyph widths stored in data.bin follow the font
     * installed on the machine that runs the tool.
     */
    static final String FONT = "DejaVu Sans";

    public static void main(String[] args) throws IOException {
        OUT.mkdirs();
        writeMap();
        // writeStrings skips a language whose text file is absent, so only listed codes with a
        // file get a table.
        for (String lang : new String[] {"eng", "fra", "ita", "ger", "spa"}) {
            writeStrings(lang);
        }
        // writeFontSheet returns the glyph widths that writeData stores as its last table, so the
        // sheet must be drawn first.
        writeData(writeFontSheet());
        writeImages();
        // Every name gets the same tenth of a second of silence; only the file names differ.
        for (String name : new String[] {"title", "menu", "result", "finish", "rank", "rank1", "rank2", "rank3", "right", "wrong"}) {
            writeSilentWav(name);
        }
    }

    /** Level 0 is the menu screen; the eight games follow with their types (their string numbers). */
    static void writeMap() throws IOException {
        // Each row is {class name, type number}; a row's position is its level number, so
        // reordering rows renumbers the levels.
        Object[][] levels = {
            {"unnamed.GameScreen", 0}, {"unnamed.DigitMemoryScreen", 1}, {"unnamed.NumberRecallScreen", 2},
            {"unnamed.RockPaperScreen", 3}, {"unnamed.OperatorPuzzleScreen", 5}, {"unnamed.LevelSelectScreen", 6},
            {"unnamed.PuzzleScreen", 7}, {"unnamed.DigitGameScreen", 8}, {"unnamed.MemoryPlayScreen", 9},
        };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: one count byte, then per level a length byte, the ASCII class name and the type
        // byte; "unnamed.GameScreen" gives 18, its 18 bytes, then 0.
        out.writeByte(levels.length);
        for (Object[] level : levels) {
            byte[] name = ((String) level[0]).getBytes(StandardCharsets.US_ASCII);
            out.writeByte(name.length);
            out.write(name);
            out.writeByte((Integer) level[1]);
        }
        Files.write(new File(OUT, "map").toPath(), bytes.toByteArray());
    }

    static void writeStrings(String lang) throws IOException {
        File source = new File("tools/lang/" + lang + ".txt");
        if (!source.exists()) {
            return;
        }
        List<String> lines = Files.readAllLines(source.toPath(), StandardCharsets.UTF_8);
        // Strings are told apart only by their line, so each language must hold exactly 188 lines;
        // a file that is short or long stops the build instead of shifting every later string.
        if (lines.size() != 188) {
            throw new IOException(source + " holds " + lines.size() + " strings, not 188");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String line : lines) {
            for (char c : line.toCharArray()) {
                // Characters from 0xd0 (208) up have no cell in the 208-cell font sheet, so the
                // build refuses them.
                if (c >= 0xd0) {
                    throw new IOException(source + ": the font sheet has no '" + c + "'");
                }
            }
            // The text file spells a line break as backslash and n, turned into a real newline
            // here; writeUTF puts a two-byte length before each string in modified UTF-8, so the
            // strings follow one another without separators.
            out.writeUTF(line.replace("\\n", "\n"));
        }
        Files.write(new File(OUT, "lng." + lang).toPath(), bytes.toByteArray());
    }

    /** A 16 x 13 sheet of 11 x 14 cells for the characters 0 to 207; returns each one's width less one. */
    static int[] writeFontSheet() throws IOException {
        // 16 columns of 11 px by 13 rows of 14 px: 176 x 182 px, one cell for each of the 208
        // characters.
        BufferedImage sheet = new BufferedImage(16 * 11, 13 * 14, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(FONT, Font.PLAIN, 11));
        g.setColor(Color.BLACK);
        FontMetrics metrics = g.getFontMetrics();
        int[] widths = new int[208];
        for (int c = 32; c < 208; c++) {
            // Characters below 32 and those from 0x7f to 0xa0 are neither drawn nor measured, so
            // their widths stay 0.
            if (c >= 0x7f && c < 0xa1) {
                continue;
            }
            String s = String.valueOf((char) c);
            // Character c sits in column c & 15 and row c >> 4; 'A' (65) lands in column 1, row 4,
            // at x 11 with its baseline the ascent below y 56.
            g.drawString(s, (c & 15) * 11, (c >> 4) * 14 + metrics.getAscent());
            // Capped at 10 so no width exceeds the 11 px cell, and stored less one: a glyph 7 px
            // wide is stored as 6.
            widths[c] = Math.min(10, metrics.stringWidth(s)) - 1;
        }
        widths[32] = 3;
        save(sheet, "fontsmall");
        return widths;
    }

    /**
     * The tables read by Utils.loadData at their byte offsets: a byte with the
     * number of dimensions (0x10 added for 16-bit values), then each array as an
     * unsigned byte count and its elements.
     */
    static void writeData(int[] widths) throws IOException {
        // Each generator draws from this one Random in turn, so changing the draws of one table
        // changes every table whose generator runs after it.
        Random random = new Random(7);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // pad fills the gap before each fixed offset with zeros and throws if the previous table
        // already passed it.
        table(bytes, 0, 3, false, operatorPuzzles(random));
        int[][][] shapes = shapes(random);
        table(bytes, 3606, 2, false, shapes[0]);
        // pieces is cut from the same shapes just written, so each piece set belongs to the shape
        // at its index.
        table(bytes, 4688, 3, false, pieces(random, shapes[0]));
        table(bytes, 6550, 3, true, boards(random));
        int[][][] patterns = digitPatterns(random);
        table(bytes, 8786, 3, false, patterns);
        // digitCounts draws no random numbers and follows the patterns just written, so it shifts
        // no later table.
        table(bytes, 9088, 3, false, digitCounts(patterns));
        table(bytes, 9246, 2, false, moves(random));
        // The widths go last as a one-dimensional table of 208 values.
        table(bytes, 10390, 1, false, widths);
        Files.write(new File(OUT, "data.bin").toPath(), bytes.toByteArray());
    }

    static void table(ByteArrayOutputStream bytes, int offset, int dimensions, boolean wide, Object array) throws IOException {
        pad(bytes, offset);
        // The header byte holds the number of dimensions, plus 0x10 for 16-bit values: a
        // three-dimensional table of 16-bit values starts with 0x13.
        bytes.write(dimensions | (wide ? 0x10 : 0));
        write(bytes, array, wide);
    }

    static void write(ByteArrayOutputStream bytes, Object array, boolean wide) {
        // Recursion ends at int[]; every level writes its length as one byte before its elements,
        // and ByteArrayOutputStream.write keeps only the low 8 bits, so -1 comes out as 0xFF.
        if (array instanceof int[]) {
            int[] values = (int[]) array;
            bytes.write(values.length);
            for (int v : values) {
                if (wide) {
                    // Wide values go high byte first: 300 becomes 0x01, 0x2C.
                    bytes.write(v >> 8);
                }
                bytes.write(v);
            }
            return;
        }
        Object[] arrays = (Object[]) array;
        bytes.write(arrays.length);
        for (Object a : arrays) {
            write(bytes, a, wide);
        }
    }

    static int apply(int left, int right, int op) {
        // Operator codes: 0 add, 1 subtract, 2 multiply, anything else integer division.
        return op == 0 ? left + right : op == 1 ? left - right : op == 2 ? left * right : left / right;
    }

    static boolean digit(int v) {
        return v >= 0 && v <= 9;
    }

    /**
     * OperatorPuzzle: {a, op, c}: a op X = c; {b, op}: b op X = Y down the column;
     * {d, op}: d op Y = Z on the third row; {flags}. X, Y, Z and every number are
     * single digits, divisions exact. 70 easy puzzles (flags 1|8, + and -), 70
     * medium (2|8, any operator) and 70 hard (4|8|16, three rows).
     */
    static int[][][] operatorPuzzles(Random random) {
        int[][][] puzzles = new int[210][][];
        for (int i = 0; i < 210; i++) {
            // kind = i % 3 cycles easy, medium, hard, so the three groups of 70 are interleaved
            // rather than stored in blocks.
            int kind = i % 3;
            int flags = kind == 0 ? 1 | 8 : kind == 1 ? 2 | 8 : 4 | 8 | 16;
            // Easy puzzles draw only codes 0 and 1 (+ and -); the others draw any of the four.
            int ops = kind == 0 ? 2 : 4;
            // Whole candidates are drawn until every check passes; rejected draws still use up
            // random numbers, which moves every later table.
            while (true) {
                int a = random.nextInt(10), b = random.nextInt(10), d = random.nextInt(10);
                int x = random.nextInt(10);
                int op0 = random.nextInt(ops), op1 = random.nextInt(ops), op2 = random.nextInt(ops);
                // Checking the divisions first keeps apply from dividing by zero.
                if (!valid(a, x, op0) || !valid(b, x, op1)) {
                    continue;
                }
                int c = apply(a, x, op0);
                int y = apply(b, x, op1);
                // digit keeps c and Y single digits, so a negative difference is rejected here.
                // The last two checks drop puzzles where any X fits: 0 times X is always 0, and an
                // exact division giving 0 means a is 0.
                if (!digit(c) || !digit(y) || (op0 == 3 && c == 0) || (op0 == 2 && a == 0)) {
                    continue;
                }
                // The third row must also give an exact single digit: d 8, op 3 and Y 4 give Z 2,
                // while Y 3 is rejected.
                if (!valid(d, y, op2) || !digit(apply(d, y, op2))) {
                    continue;
                }
                // X, Y and Z are not written; only the left operands, the operators, c and the
                // flags are.
                puzzles[i] = new int[][] {{a, op0, c}, {b, op1}, {d, op2}, {flags}};
                break;
            }
        }
        return puzzles;
    }

    /** Whether left op right is exact and its hidden right operand can be found again. */
    static boolean valid(int left, int right, int op) {
        if (op == 3) {
            // Only division has a rule: the divisor must be nonzero and divide left exactly, so 7
            // / 2 is rejected while 8 / 2 passes.
            return right != 0 && left % right == 0;
        }
        return true;
    }

    /** 60 shapes of 4 x 4 tile codes (0 square, 1 circle, 2-5 half squares, -1 none). */
    static int[][][] shapes(Random random) {
        int[][] shapes = new int[60][];
        for (int i = 0; i < 60; i++) {
            int[] shape = new int[16];
            do {
                for (int t = 0; t < 16; t++) {
                    // Each tile is empty with chance 3 in 10, otherwise one of the codes 0 to 5
                    // with equal chance.
                    shape[t] = random.nextInt(10) < 3 ? -1 : random.nextInt(6);
                }
            } while (!distinctWindows(shape));
            shapes[i] = shape;
        }
        // Returned inside one more array; writeData unwraps it with shapes[0] into a
        // two-dimensional table of 60 x 16.
        return new int[][][] {shapes};
    }

    static int[] window(int[] shape, int corner) {
        int[] piece = new int[9];
        for (int t = 0; t < 9; t++) {
            // corner picks the window's top-left tile at row corner / 2 and column corner % 2;
            // corner 3 reads index 5 for t 0 and index 15 for t 8.
            piece[t] = shape[(corner / 2 + t / 3) * 4 + corner % 2 + t % 3];
        }
        return piece;
    }

    static boolean distinctWindows(int[] shape) {
        for (int a = 0; a < 4; a++) {
            for (int b = a + 1; b < 4; b++) {
                // Four windows give six pairs to compare.
                if (java.util.Arrays.equals(window(shape, a), window(shape, b))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** For each shape three 3 x 3 pieces: first a part of the shape, then two that are in no place of it. */
    static int[][][] pieces(Random random, int[][] shapes) {
        int[][][] pieces = new int[60][][];
        for (int i = 0; i < 60; i++) {
            // The right piece is a whole corner window, so it is always part of the shape.
            int[] right = window(shapes[i], random.nextInt(4));
            pieces[i] = new int[][] {right, wrongPiece(random, shapes[i], right), null};
            do {
                pieces[i][2] = wrongPiece(random, shapes[i], right);
            } while (java.util.Arrays.equals(pieces[i][2], pieces[i][1]));
        }
        return pieces;
    }

    static int[] wrongPiece(Random random, int[] shape, int[] right) {
        while (true) {
            int[] piece = right.clone();
            int t = random.nextInt(9);
            // Moves a code from -1 to 5 by one to six steps around the seven codes, so the tile
            // always changes: 0 with a draw of 0 gives (0 + 2) % 7 - 1 = 1, and 5 with a draw of 5
            // gives 12 % 7 - 1 = 4.
            piece[t] = (piece[t] + 2 + random.nextInt(6)) % 7 - 1;
            boolean inShape = false;
            // A changed piece may still match another corner of the shape, so all four windows are
            // checked and the piece is redrawn on any match.
            for (int corner = 0; corner < 4; corner++) {
                inShape |= java.util.Arrays.equals(piece, window(shape, corner));
            }
            if (!inShape) {
                return piece;
            }
        }
    }

    /**
     * Each question is {colour, kind} with -1 for any: {4, -1} counts every black shape and {-1,
     * 0} every circle.
     */
    static final int[][] QUESTIONS = {{1, 0}, {0, 3}, {4, 1}, {4, 0}, {-1, 1}, {-1, 0}, {-1, 3}, {2, -1}, {1, -1}, {4, -1}};
    /**
     * Pixel widths for size codes 0, 1 and 2.
     */
    static final int[] SIZES = {40, 32, 24};

    /**
     * Puzzle: for each of two modes three boards of shapes {x, y, code, dx, dy,
     * direction}, code = size << 6 | colour << 3 | kind (colours 0 blue, 1 red,
     * 2 yellow, 4 black; kinds circle, square, diamond, triangle), ended by a
     * shape whose code is -1. Every question finds 1 to 9 shapes.
     */
    static int[][][] boards(Random random) {
        int[][][] boards = new int[6][][];
        for (int b = 0; b < 6; b++) {
            int[][] board;
            do {
                // 9 + b % 3 * 2 gives 9, 11 and 13 shapes for boards 0 to 2 and again for boards 3
                // to 5; a board is redrawn when placement gave up (null) or any question counts
                // outside 1 to 9.
                board = board(random, 9 + b % 3 * 2);
            } while (board == null || !countsFit(board));
            boards[b] = board;
        }
        return boards;
    }

    static int[][] board(Random random, int count) {
        int[][] board = new int[count + 1][];
        for (int i = 0; i < count; i++) {
            int size = random.nextInt(3);
            // Colour code 3 is never drawn.
            int colour = new int[] {0, 1, 2, 4}[random.nextInt(4)];
            int kind = random.nextInt(4);
            // Size 0 with colour 0 and kind 1 is never produced; such a shape is moved to size 1.
            if (size == 0 && colour == 0 && kind == 1) {
                size = 1;
            }
            int s = SIZES[size];
            int tries = 0;
            int x, y;
            do {
                // After 200 spots that overlap, the whole board is given up and boards draws a new
                // one.
                if (++tries > 200) {
                    return null;
                }
                // Keeps the half-width plus 2 px clear of both sides of a 190 px width, and the
                // half-height inside 100 px: size 40 gives x from 22 to 167 and y from 20 to 79.
                x = s / 2 + 2 + random.nextInt(190 - s - 4);
                y = s / 2 + random.nextInt(100 - s);
            } while (overlaps(board, i, x, y, s));
            // Each shape starts with a step of 1 or 2 on each axis and a last field of 1.
            board[i] = new int[] {x, y, size << 6 | colour << 3 | kind, 1 + random.nextInt(2), 1 + random.nextInt(2), 1};
        }
        // The marker with code -1 ends the scan in countsFit.
        board[count] = new int[] {0, 0, -1, 0, 0, 0};
        return board;
    }

    static boolean overlaps(int[][] board, int placed, int x, int y, int s) {
        for (int i = 0; i < placed; i++) {
            // board[i][2] >> 6 recovers the size code from the packed code.
            int t = SIZES[board[i][2] >> 6];
            // Two shapes clash when their centres are closer than half their summed widths plus 2
            // px on both axes, so sizes 40 and 24 must be at least 34 px apart on one axis.
            if (Math.abs(board[i][0] - x) < (s + t) / 2 + 2 && Math.abs(board[i][1] - y) < (s + t) / 2 + 2) {
                return true;
            }
        }
        return false;
    }

    static boolean countsFit(int[][] board) {
        for (int[] q : QUESTIONS) {
            int n = 0;
            for (int i = 0; board[i][2] >= 0; i++) {
                // >> 3 & 7 takes out the colour and & 7 the kind.
                if ((q[0] < 0 || q[0] == (board[i][2] >> 3 & 7)) && (q[1] < 0 || q[1] == (board[i][2] & 7))) {
                    n++;
                }
            }
            // Keeps every answer a single digit from 1 to 9.
            if (n < 1 || n > 9) {
                return false;
            }
        }
        return true;
    }

    /**
     * The digit total each board must reach; digitCounts shares them out.
     */
    static final int[] TILE_COUNTS = {12, 20, 14, 20, 23, 19, 24, 21, 19, 16, 22, 16};

    /**
     * DigitGame: twelve boards of 4 x 5 cells: 0 one digit, 1 a big digit over
     * 2 x 2 cells, 2 three small digits, 3 two small digits, 4 a wide digit over
     * two cells, 5 a tall one, 10 a cell that another covers; board p holds
     * TILE_COUNTS[p] digits.
     */
    static int[][][] digitPatterns(Random random) {
        int[][][] patterns = new int[12][][];
        for (int p = 0; p < 12; p++) {
            int[][] cells;
            do {
                cells = new int[4][5];
                for (int n = 0; n < 4; n++) {
                    // Four placement tries per board; place drops any tile that does not fit, so a
                    // board can hold fewer than four tiles.
                    int r = random.nextInt(4), c = random.nextInt(5);
                    // Only kinds 1 to 5 are placed; 0 is what untouched cells keep.
                    int kind = new int[] {1, 4, 5, 2, 3}[random.nextInt(5)];
                    place(cells, r, c, kind);
                }
            } while (digits(cells) != TILE_COUNTS[p]);
            patterns[p] = cells;
        }
        return patterns;
    }

    static void place(int[][] cells, int r, int c, int kind) {
        // Size in cells: kind 1 is 2 x 2, kind 4 one row by two columns, kind 5 two rows by one
        // column, the others one cell.
        int h = kind == 1 || kind == 5 ? 2 : 1;
        int w = kind == 1 || kind == 4 ? 2 : 1;
        // A tile reaching past row 4 or column 5, or over a used cell, is dropped and the board
        // left as it was.
        if (r + h > 4 || c + w > 5) {
            return;
        }
        for (int i = r; i < r + h; i++) {
            for (int j = c; j < c + w; j++) {
                if (cells[i][j] != 0) {
                    return;
                }
            }
        }
        for (int i = r; i < r + h; i++) {
            for (int j = c; j < c + w; j++) {
                // Every covered cell becomes 10, then the top-left cell takes the kind, so a tile
                // is counted once by digits.
                cells[i][j] = 10;
            }
        }
        cells[r][c] = kind;
    }

    static int digits(int[][] cells) {
        int n = 0;
        for (int[] row : cells) {
            for (int cell : row) {
                // An empty cell (0) counts one digit, a covered cell none, kind 2 three, kind 3
                // two, and kinds 1, 4 and 5 one.
                n += cell == 10 ? 0 : cell == 2 ? 3 : cell == 3 ? 2 : 1;
            }
        }
        return n;
    }

    /** For each board and mode the counts of the five digits shown; the first, the digit to find, is shown most often. */
    static int[][][] digitCounts(int[][][] patterns) {
        int[][][] counts = new int[12][2][5];
        for (int p = 0; p < 12; p++) {
            for (int mode = 0; mode < 2; mode++) {
                // The digit to find is ahead of the others by 2 in mode 0 and by 1 in mode 1.
                int lead = 2 - mode;
                // The others share the rest evenly and the remainder goes to the first: 23 digits
                // in mode 0 give others (23 - 2) / 5 = 4, rest 1, so {7, 4, 4, 4, 4}, which sums
                // to 23.
                int others = (TILE_COUNTS[p] - lead) / 5;
                int rest = TILE_COUNTS[p] - lead - 5 * others;
                counts[p][mode][0] = others + lead + rest;
                for (int i = 1; i < 5; i++) {
                    counts[p][mode][i] = others;
                }
            }
        }
        return counts;
    }

    /** MemoryPlay: twenty sequences of ten turns, 1 one way and 2 the other. */
    static int[][] moves(Random random) {
        int[][] moves = new int[20][10];
        for (int[] sequence : moves) {
            for (int i = 0; i < 10; i++) {
                // Each turn is 1 or 2 with equal chance.
                sequence[i] = 1 + random.nextInt(2);
            }
        }
        return moves;
    }

    static void pad(ByteArrayOutputStream bytes, int offset) throws IOException {
        // Every later table must start at its fixed offset, so running past it stops the build.
        if (bytes.size() > offset) {
            throw new IOException("table ends at " + bytes.size() + ", past offset " + offset);
        }
        while (bytes.size() < offset) {
            bytes.write(0);
        }
    }

    static void writeImages() throws IOException {
        glyphs("digitsbig", 32, 48, 40, "0123456789", 0);
        glyphs("digitsmedium", 16, 24, 22, "0123456789#*", 0);
        glyphs("digitssmall", 10, 14, 13, "0123456789", 0);
        // A lead of 48 leaves a blank first cell ahead of 1, 2 and 3.
        glyphs("count", 32, 48, 44, "123", 48);
        // the count's first cell: a ring behind the number
        BufferedImage count = ImageIO.read(new File(OUT, "count.png"));
        Graphics2D g = pen(count);
        g.setColor(new Color(0xF4AC5B));
        g.setStroke(new BasicStroke(4));
        g.drawOval(3, 3, 42, 42);
        save(count, "count");
        mirrored();
        operators();
        marks();
        bulbs();
        hands();
        brain();
        frames();
        plain();
    }

    /** A strip of characters in black, each centred in a w x h cell, after lead blank pixels. */
    static void glyphs(String name, int w, int h, int size, String chars, int lead) throws IOException {
        BufferedImage img = new BufferedImage(lead + chars.length() * w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pen(img);
        g.setFont(new Font(FONT, Font.BOLD, size));
        g.setColor(Color.BLACK);
        FontMetrics m = g.getFontMetrics();
        for (int i = 0; i < chars.length(); i++) {
            String s = chars.substring(i, i + 1);
            g.drawString(s, lead + i * w + (w - m.stringWidth(s)) / 2, (h + m.getAscent() - m.getDescent()) / 2);
        }
        save(img, name);
    }

    /** Ten digits turned upside down (row 0) and mirrored left to right (row 1). */
    static void mirrored() throws IOException {
        // Ten cells of 32 x 40 in each of two rows.
        BufferedImage img = new BufferedImage(320, 80, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pen(img);
        g.setFont(new Font(FONT, Font.BOLD, 36));
        g.setColor(Color.BLACK);
        FontMetrics m = g.getFontMetrics();
        for (int i = 0; i < 10; i++) {
            String s = String.valueOf(i);
            int x = i * 32 + (32 - m.stringWidth(s)) / 2;
            int base = (40 + m.getAscent() - m.getDescent()) / 2;
            AffineTransform plain = g.getTransform();
            // A half turn about the cell's centre (i * 32 + 16, 20) turns the digit upside down in
            // its own cell.
            g.rotate(Math.PI, i * 32 + 16, 20);
            g.drawString(s, x, base);
            // Restoring the saved transform keeps the turns and flips from piling up across
            // digits.
            g.setTransform(plain);
            // Maps x to i * 64 + 32 - x and moves down 40, so the cell from i * 32 to i * 32 + 32
            // lands mirrored in the same column of row 1.
            g.translate(i * 64 + 32, 40);
            g.scale(-1, 1);
            g.drawString(s, x, base);
            g.setTransform(plain);
        }
        save(img, "mirrored");
    }

    /** + - x / (blank blank) = and, for columns, | / turned, and || */
    static void operators() throws IOException {
        // Ten 16 px cells; cells 4 and 5 stay blank.
        BufferedImage img = new BufferedImage(160, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pen(img);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(2));
        line(g, 0, 3, 8, 13, 8); line(g, 0, 8, 3, 8, 13);
        line(g, 1, 3, 8, 13, 8);
        line(g, 2, 4, 4, 12, 12); line(g, 2, 12, 4, 4, 12);
        // Cell 3 is a bar with dots above and below; cell 8 is the same turned, an upright bar
        // with dots left and right.
        line(g, 3, 3, 8, 13, 8); g.fillOval(3 * 16 + 7, 3, 3, 3); g.fillOval(3 * 16 + 7, 11, 3, 3);
        line(g, 6, 3, 5, 13, 5); line(g, 6, 3, 11, 13, 11);
        line(g, 7, 8, 3, 8, 13);
        line(g, 8, 8, 3, 8, 13); g.fillOval(8 * 16 + 3, 7, 3, 3); g.fillOval(8 * 16 + 11, 7, 3, 3);
        line(g, 9, 5, 3, 5, 13); line(g, 9, 11, 3, 11, 13);
        save(img, "operators");
    }

    static void line(Graphics2D g, int cell, int x1, int y1, int x2, int y2) {
        // Offsets x by the cell, so each shape is given in coordinates 0 to 15 of its cell.
        g.drawLine(cell * 16 + x1, y1, cell * 16 + x2, y2);
    }

    /** The wrong mark (a cross) and the right mark (a ring). */
    static void marks() throws IOException {
        // Two 64 px cells: the cross on the left, the ring on the right.
        BufferedImage img = new BufferedImage(128, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pen(img);
        g.setStroke(new BasicStroke(9, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setColor(new Color(0x2050D0));
        g.drawLine(12, 12, 52, 52);
        g.drawLine(52, 12, 12, 52);
        g.setColor(new Color(0xE02020));
        g.drawOval(64 + 8, 8, 48, 48);
        save(img, "wrongOk");
    }

    /** A lit bulb and an unlit one. */
    static void bulbs() throws IOException {
        BufferedImage img = new BufferedImage(72, 36, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pen(img);
        g.setColor(new Color(0xFFE030));
        g.fillOval(2, 2, 32, 32);
        g.setColor(new Color(0xB0A8A0));
        g.fillOval(38, 2, 32, 32);
        g.setColor(new Color(0x505050));
        g.setStroke(new BasicStroke(2));
        g.drawOval(2, 2, 32, 32);
        g.drawOval(38, 2, 32, 32);
        save(img, "bulbs");
    }

    /** Rock (26 wide), scissors (25) and paper (35). */
    static void hands() throws IOException {
        // 86 px = 26 + 25 + 35.
        BufferedImage img = new BufferedImage(86, 26, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pen(img);
        g.setColor(new Color(0x8A6A50));
        g.fillOval(2, 3, 22, 20);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(2));
        g.drawOval(2, 3, 22, 20);
        g.drawLine(29, 3, 45, 17);
        g.drawLine(45, 3, 29, 17);
        g.drawOval(28, 16, 6, 7);
        g.drawOval(40, 16, 6, 7);
        g.setColor(Color.WHITE);
        g.fillRect(54, 2, 29, 22);
        g.setColor(Color.BLACK);
        g.drawRect(54, 2, 29, 22);
        g.drawLine(58, 8, 79, 8);
        g.drawLine(58, 13, 79, 13);
        g.drawLine(58, 18, 79, 18);
        save(img, "RockPaperSmall");
    }

    /** The brain, then its frontal, temporal and top parts lit, each 60 x 40. */
    static void brain() throws IOException {
        BufferedImage img = new BufferedImage(240, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pen(img);
        g.setColor(new Color(0xF2B8C0));
        g.fillOval(4, 4, 52, 32);
        g.setColor(new Color(0x9A5A66));
        g.setStroke(new BasicStroke(2));
        g.drawOval(4, 4, 52, 32);
        g.drawLine(22, 6, 26, 34);
        g.drawLine(24, 22, 54, 22);
        Color lit = new Color(0xF07020);
        g.setColor(lit);
        // Angles are in degrees, counterclockwise from three o'clock: the frontal sector spans 100
        // to 220, the temporal 230 to 320 and the top 20 to 100.
        g.fillArc(60 + 4, 4, 52, 32, 100, 120);
        g.fillArc(120 + 4, 4, 52, 32, 230, 90);
        g.fillArc(180 + 4, 4, 52, 32, 20, 80);
        save(img, "brain");
    }

    /** The frame tiles of the menu panels and of the game board, the bottom bar and the timer tube. */
    static void frames() throws IOException {
        // Nine 22 px tiles across, two rows.
        BufferedImage tiles = new BufferedImage(198, 44, BufferedImage.TYPE_INT_ARGB);
        frameTiles(pen(tiles), new Color(0x8E684E), new Color(0xFBF9F4));
        Graphics2D g = pen(tiles);
        g.setColor(new Color(0xA7CB76));
        // On the second row, tile 5 gets a light green fill with a darker 2 px top edge and tile 6
        // is solid dark green.
        g.fillRect(5 * 22, 22, 22, 22);
        g.setColor(new Color(0x6E8E4A));
        g.fillRect(5 * 22, 22, 22, 2);
        g.fillRect(6 * 22, 22, 22, 22);
        save(tiles, "tiles");
        BufferedImage frame = new BufferedImage(198, 22, BufferedImage.TYPE_INT_ARGB);
        frameTiles(pen(frame), new Color(0x5A7A9A), new Color(0xFBF9F4));
        save(frame, "gameframe");
        // Four 22 px tube pieces.
        BufferedImage timer = new BufferedImage(88, 22, BufferedImage.TYPE_INT_ARGB);
        g = pen(timer);
        g.setColor(new Color(0x707070));
        for (int i = 0; i < 4; i++) {
            // Each piece is two upright lines at x 7 and 14: piece 2 starts at y 4 under a cap,
            // pieces 0 and 3 stop at y 17 where they are closed, piece 1 runs from 0 to 21.
            g.drawLine(i * 22 + 7, i == 2 ? 4 : 0, i * 22 + 7, i == 0 || i == 3 ? 17 : 21);
            g.drawLine(i * 22 + 14, i == 2 ? 4 : 0, i * 22 + 14, i == 0 || i == 3 ? 17 : 21);
        }
        g.drawLine(2 * 22 + 7, 4, 2 * 22 + 14, 4);
        g.drawLine(7, 17, 14, 17);
        g.drawLine(3 * 22 + 7, 17, 3 * 22 + 14, 17);
        save(timer, "timer");
    }

    /** Corner, top, corner, left, right, corner, bottom, corner; the title pieces 8 to 13 stay blank. */
    static void frameTiles(Graphics2D g, Color line, Color fill) {
        // Each row flags {top, left, right, bottom}; a flagged side pulls the fill in to the band
        // from 8 to 14 and gets a 3 px line there, so tile 0 {1, 1, 0, 0} fills x and y from 8 to
        // 22 with lines along y 8 and x 8.
        int[][] edges = {{1, 1, 0, 0}, {1, 0, 0, 0}, {1, 0, 1, 0}, {0, 1, 0, 0}, {0, 0, 1, 0},
                         {0, 1, 0, 1}, {0, 0, 0, 1}, {0, 0, 1, 1}};
        for (int i = 0; i < 8; i++) {
            int x0 = edges[i][1] == 1 ? 8 : 0;
            int x1 = edges[i][2] == 1 ? 14 : 22;
            int y0 = edges[i][0] == 1 ? 8 : 0;
            int y1 = edges[i][3] == 1 ? 14 : 22;
            // The move and its undo keep each tile's drawing in local coordinates 0 to 21.
            g.translate(i * 22, 0);
            g.setColor(fill);
            g.fillRect(x0, y0, x1 - x0, y1 - y0);
            g.setColor(line);
            if (edges[i][0] == 1) g.fillRect(x0, 8, x1 - x0, 3);
            if (edges[i][1] == 1) g.fillRect(8, y0, 3, y1 - y0);
            if (edges[i][2] == 1) g.fillRect(11, y0, 3, y1 - y0);
            if (edges[i][3] == 1) g.fillRect(x0, 11, x1 - x0, 3);
            g.translate(-i * 22, 0);
        }
    }

    /** Art with nothing for the player to read: plain placeholders of the sizes their callers expect. */
    static void plain() throws IOException {
        solid("background", 8, 300, 0xE7DBB3);
        solid("szafa", 80, 128, 0xB08860);
        BufferedImage shelf = new BufferedImage(8, 224, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pen(shelf);
        // 28 stripes of 8 px in two alternating browns fill the 224 px height.
        for (int i = 0; i < 28; i++) {
            g.setColor(new Color(i % 2 == 0 ? 0xB08860 : 0xA07850));
            g.fillRect(0, i * 8, 8, 8);
        }
        save(shelf, "szafatileset");
        BufferedImage doc = new BufferedImage(48, 80, BufferedImage.TYPE_INT_ARGB);
        g = pen(doc);
        g.setColor(new Color(0xF0D0B0));
        g.fillOval(12, 4, 24, 26);
        g.setColor(Color.WHITE);
        g.fillRoundRect(4, 32, 40, 48, 12, 12);
        g.setColor(new Color(0x808080));
        g.drawOval(12, 4, 24, 26);
        g.drawRoundRect(4, 32, 40, 48, 12, 12);
        save(doc, "doc");
        text("logo", 200, 40, "Brain Training", 22, 0x8E684E);
        text("splash2", 240, 80, "Norlania", 28, 0x404040);
        BufferedImage border = new BufferedImage(72, 24, BufferedImage.TYPE_INT_ARGB);
        g = pen(border);
        g.setColor(new Color(0x8E684E));
        // Bars of 3 px along the top and both sides; the bottom edge stays open.
        g.fillRect(0, 0, 72, 3);
        g.fillRect(0, 0, 3, 24);
        g.fillRect(69, 0, 3, 24);
        save(border, "borderbottom");
        solid("s", 120, 1, 0x8E684E);
        rank();
        text("ad1", 160, 60, "Game one", 18, 0x2050D0);
        text("ad2", 160, 60, "Game two", 18, 0xD05020);
    }

    /** Twelve rank medals of 48 x 48, one shade each. */
    static void rank() throws IOException {
        BufferedImage img = new BufferedImage(576, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pen(img);
        for (int i = 0; i < 12; i++) {
            // Hue steps of 1/12 give each medal its own shade.
            g.setColor(Color.getHSBColor(i / 12f, 0.5f, 0.9f));
            g.fillOval(i * 48 + 4, 4, 40, 40);
            g.setColor(new Color(0x606060));
            g.drawOval(i * 48 + 4, 4, 40, 40);
        }
        save(img, "rank");
    }

    static void solid(String name, int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pen(img);
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        save(img, name);
    }

    static void text(String name, int w, int h, String text, int size, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pen(img);
        g.setFont(new Font(FONT, Font.BOLD, size));
        g.setColor(new Color(rgb));
        FontMetrics m = g.getFontMetrics();
        g.drawString(text, (w - m.stringWidth(text)) / 2, (h + m.getAscent() - m.getDescent()) / 2);
        save(img, name);
    }

    static Graphics2D pen(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    static void save(BufferedImage img, String name) throws IOException {
        ImageIO.write(img, "png", new File(OUT, name + ".png"));
    }

    /** A tenth of a second of silence, 8 kHz, 8 bits, mono. */
    static void writeSilentWav(String name) throws IOException {
        // 800 samples at 8000 per second.
        int samples = 800;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        littleEndian(bytes, 36 + samples, 4);
        bytes.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        // A 16-byte format chunk: PCM code 1, one channel, 8000 samples and 8000 bytes a second,
        // blocks of 1 byte, 8 bits a sample.
        littleEndian(bytes, 16, 4);
        littleEndian(bytes, 1, 2);
        littleEndian(bytes, 1, 2);
        littleEndian(bytes, 8000, 4);
        littleEndian(bytes, 8000, 4);
        littleEndian(bytes, 1, 2);
        littleEndian(bytes, 8, 2);
        bytes.write("data".getBytes(StandardCharsets.US_ASCII));
        littleEndian(bytes, samples, 4);
        for (int i = 0; i < samples; i++) {
            // Unsigned 8-bit PCM is centred on 128, so this value is silence, while 0 would be the
            // lowest level.
            bytes.write(128);
        }
        // try-with-resources closes the file even when writing fails.
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name + ".wav"))) {
            bytes.writeTo(out);
        }
    }

    /**
     * Writes the count lowest bytes of value, low byte first: 8000 (0x1F40) with count 4 gives 40
     * 1F 00 00.
     */
    static void littleEndian(ByteArrayOutputStream bytes, int value, int count) {
        for (int i = 0; i < count; i++) {
            bytes.write(value >> (8 * i) & 0xff);
        }
    }
}
