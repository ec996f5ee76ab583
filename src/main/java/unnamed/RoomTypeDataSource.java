package unnamed;

public class RoomTypeDataSource {
}
