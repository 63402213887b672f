// Helpers shared by the chart pages: escaping and plain bar rows.
function esc(s) {
    return String(s).replace(/[&<>"]/g, function (c) { return { '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;' }[c]; });
}
function bars(items) {
    var max = 1, html = '';
    items.forEach(function (it) { max = Math.max(max, Number(it.value) || 0); });
    items.forEach(function (it) {
        var v = Number(it.value) || 0;
        html += '<div class="row"><span class="name">' + esc(it.name) + '</span><span class="bar" style="width:'
            + (60 * v / max) + '%;background:' + esc(it.color || '#999') + '"></span><span class="val">' + v + '</span></div>';
    });
    return html || '暂无数据';
}
