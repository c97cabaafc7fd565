package androidx.room;

/**
 * Stand-in for androidx.room.EmptyResultSetException of room-rxjava2, which no registry here
 * serves: the error a Single query gives when it finds no row.
 */
public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
