// صنف مجرد فارغ
public abstract class AbstractPlaceholder {
}
