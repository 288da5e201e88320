// صنف فارغ
public final class EmptyHolder {
}
