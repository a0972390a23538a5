package gallatia.xmas;

/** The Facebook wrapper that GallaTiaActivity creates; the game calls nothing on it. */
public class Facebook {
}
