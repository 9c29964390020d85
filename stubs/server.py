#!/usr/bin/python3
"""Stand-in for the calculator's server, at both addresses the program names (it reaches this one
through the standard Java settings http.proxyHost and http.proxyPort). An HTTP server on loopback
that reads the request's Cookie (action integral, derivative or updatecheck; order, 1 when absent;
func) and computes with sympy. It answers ok!!<latest>!!<result>!!!! and the end marker fnend, or,
for text it cannot read, badfunc!!<latest>!!!!<reason>!! and the marker. <latest> is the version
it reports.

Usage: server.py PORT [LATEST]  (LATEST defaults to the program's own version, 2.3)
"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

import sympy
from sympy.parsing.sympy_parser import auto_number, factorial_notation, parse_expr

X = sympy.Symbol('x', real=True)
# The calculator's function names, as its evaluator reads them.
NAMES = {
    'x': X, 'pi': sympy.pi, 'e': sympy.E, 'exp': sympy.exp, 'ln': sympy.log,
    'lg': lambda a: sympy.log(a, 10), 'log': lambda a, b: sympy.log(b, a),
    'pow': lambda a, b: a ** b, 'sqr': lambda a: a ** 2, 'sqrt': sympy.sqrt, 'abs': sympy.Abs,
    'h': sympy.Heaviside, 'kron': sympy.KroneckerDelta, 'frac': sympy.frac,
    'trunc': lambda a: sympy.sign(a) * sympy.floor(sympy.Abs(a)),
    'todeg': lambda a: a * 180 / sympy.pi, 'torad': lambda a: a * sympy.pi / 180,
}
for names, function in (
        ('sin', sympy.sin), ('cos', sympy.cos), ('tan tn tg', sympy.tan), ('ctan ctn ctg', sympy.cot),
        ('sc sec', sympy.sec), ('csc cosec', sympy.csc), ('asin', sympy.asin), ('acos', sympy.acos),
        ('atan atn atg', sympy.atan), ('sh sinh', sympy.sinh), ('ch cosh', sympy.cosh),
        ('th tanh', sympy.tanh), ('cth ctanh', sympy.coth), ('sch sech', sympy.sech),
        ('csch cosech', sympy.csch)):
    for name in names.split():
        NAMES[name] = function
# Only what auto_number and factorial_notation write: any other name is not the calculator's.
GLOBALS = {'__builtins__': {}, 'Integer': sympy.Integer, 'Float': sympy.Float,
           'Rational': sympy.Rational, 'factorial': sympy.factorial}
LATEST = sys.argv[2] if len(sys.argv) > 2 else '2.3'


def answer(cookie):
    fields = dict(part.split('=', 1) for part in cookie.split(';') if '=' in part)
    action = fields.get('action', '')
    if action == 'updatecheck':
        return 'ok!!%s!!!!!!' % LATEST
    try:
        function = parse_expr(fields.get('func', ''), local_dict=dict(NAMES), global_dict=dict(GLOBALS),
                              transformations=(auto_number, factorial_notation))
        if action == 'integral':
            result = sympy.integrate(function, X)
        elif action == 'derivative':
            result = sympy.diff(function, X, int(fields.get('order', '1')))
        else:
            raise ValueError('unknown action ' + action)
    except Exception as error:
        reason = ('%s: %s' % (type(error).__name__, error)).replace('!', '.')
        return 'badfunc!!%s!!!!Сервер не смог прочитать функцию %s (%s)!!' % (LATEST, fields.get('func', ''), reason)
    return 'ok!!%s!!%s!!!!' % (LATEST, result)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        body = (answer(self.headers.get('Cookie', '')) + 'fnend').encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'text/plain; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
