import java.util.Random;

/** A second random generator, seeded on its own; nextValue() is never negative. */
final class RandomSource {
    static final Random generator = new Random();

    static int nextValue() {
        return generator.nextInt() >>> 1;
    }
}
